/*
 * Loads the plain quad of QuadBatch: two triangles spanning -0.5..0.5 on x and y at z 0, one unit
 * high like the view plane. Vertex 3 repeats vertex 0 and vertex 4 repeats vertex 2, in step with
 * FrameBufferQuad's fixed texture coordinates. No texture or normal arrays of its own.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadStatus;

/**
 * A {@link LoadVolumeJob} that loads a quad.
 */
public class LoadQuadJob extends LoadVolumeJob {

    @Override
    public LoadStatus continueLoad() {
        mLoadedListener.onVolumeLoaded(new float[] {
                -0.5f, -0.5f, 0.0f,
                -0.5f,  0.5f, 0.0f,
                 0.5f,  0.5f, 0.0f,
                -0.5f, -0.5f, 0.0f,
                 0.5f,  0.5f, 0.0f,
                 0.5f, -0.5f, 0.0f,
        }, null, null);
        return LoadStatus.DONE;
    }
}

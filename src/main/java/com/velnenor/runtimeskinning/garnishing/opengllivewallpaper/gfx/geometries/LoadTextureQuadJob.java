/*
 * Loads the textured quad of TextureQuadBatch: two triangles spanning -0.5..0.5 on x and y at z 0,
 * facing the camera. Vertices 1 and 3 coincide, and so do 2 and 5, as TextureQuad's flip maps and
 * its texture-space click mapping expect. Texture t 0 is the bitmap's first row.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadStatus;

/**
 * A {@link LoadVolumeJob} that loads a quad with texture coordinates.
 */
public class LoadTextureQuadJob extends LoadVolumeJob {

    @Override
    public LoadStatus continueLoad() {
        mLoadedListener.onVolumeLoaded(new float[] {
                -0.5f, -0.5f, 0.0f,
                -0.5f,  0.5f, 0.0f,
                 0.5f, -0.5f, 0.0f,
                -0.5f,  0.5f, 0.0f,
                 0.5f,  0.5f, 0.0f,
                 0.5f, -0.5f, 0.0f,
        }, new float[] {
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f,
                1.0f, 0.0f,
        }, null);
        return LoadStatus.DONE;
    }
}

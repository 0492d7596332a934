/*
 * A 2D batch whose shared volume is produced by a LoadQuadJob, drawn with the given shader and the
 * transform handling of GeometryBatch2D.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.LoadQuadJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.Shader;

/**
 * Class for rendering several Quad geometries in one batch
 */
public class QuadBatch extends GeometryBatch2D {

    public QuadBatch(Class<? extends Shader> shaderClass) {
        super(new LoadQuadJob(), shaderClass);
    }
}

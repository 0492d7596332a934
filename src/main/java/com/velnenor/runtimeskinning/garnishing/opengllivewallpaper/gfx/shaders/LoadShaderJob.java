package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.GeometryBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadStatus;

/**
 * Tells a certain batch that a certain shader is loaded, so that the batch may easily access the
 * loaded shader handle.
 */
public class LoadShaderJob implements LoadJob {

    private final GeometryBatch mBatch;
    private final Class<? extends Shader> mShaderToLoad;

    /**
     * Constructor.
     * @param batch The batch
     * @param shaderToLoad The type of the shader that should be loaded
     */
    public LoadShaderJob(GeometryBatch batch, Class<? extends Shader> shaderToLoad) {
        mBatch = batch;
        mShaderToLoad = shaderToLoad;
    }

    @Override
    public LoadStatus continueLoad() {
        int[] program = ShaderManager.getInstance().getShaderProgram(mShaderToLoad);
        mBatch.onShaderLoaded(program[0]);
        return LoadStatus.DONE;
    }

}

/*
 * Uses FXAAShader and, after the base texture setup, passes the bound texture's size as
 * uTexResolution, which the shader turns into a one-texel coordinate step.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.postprocessing.fxaa;

import android.opengl.GLES20;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.postprocessing.FrameBufferQuad;

public class FXAAQuad extends FrameBufferQuad {

    private int mTexResolutionHandle;

    public FXAAQuad() {
        super(FXAAShader.class);
    }

    @Override
    protected void onPreRender() {
        super.onPreRender();

        mTexResolutionHandle = GLES20.glGetUniformLocation(mProgramHandle, "uTexResolution");
        GLES20.glUniform2fv(mTexResolutionHandle, 1, new float[]{mTexture.size[0], mTexture.size[1]}, 0);
    }
}

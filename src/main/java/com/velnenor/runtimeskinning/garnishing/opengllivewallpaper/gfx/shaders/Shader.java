package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders;

import android.opengl.GLES20;

/**
 * Base class for all shaders.
 */
public abstract class Shader {

    /**
     * Loads the shader
     * @return An int array containing the vertex shader handle and the fragment shader
     * handle, respectively
     */
    public int[] load() {
        int[] shaders = {
                GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER),
                GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER)
        };

        GLES20.glShaderSource(shaders[0], getVertexShaderCode());
        GLES20.glCompileShader(shaders[0]);

        GLES20.glShaderSource(shaders[1], getFragmentShaderCode());
        GLES20.glCompileShader(shaders[1]);

        return shaders;
    }

    /**
     * @return The vertex shader GLSL code as a string
     */
    protected abstract String getVertexShaderCode();

    /**
     * @return The fragment shader GLSL code as a string
     */
    protected abstract String getFragmentShaderCode();

}

package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders;

import android.opengl.GLES20;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.WPLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that manages Shader instances so that they don't get duplicated
 */
public class ShaderManager {

    private static ShaderManager sInstance;

    private Map<Class<? extends Shader>, Integer> mShaderHandles;

    private ShaderManager() {
        mShaderHandles = new HashMap<Class<? extends Shader>, Integer>();
    }

    /**
     * @return A new (empty) shader manager
     */
    public static ShaderManager create() {
        return new ShaderManager();
    }

    /**
     * @return The global instance of this singleton
     */
    public static ShaderManager getInstance() {
        return sInstance;
    }

    /**
     * @param instance The global instance of this singleton
     * @return True if the global instance was changed, false if not
     */
    public static boolean setInstance(ShaderManager instance) {
        boolean instanceChanged = false;
        if (sInstance != instance) {
            instanceChanged = true;
            if (sInstance != null) {
                sInstance.reset();
            }
            sInstance = instance;
        }
        return instanceChanged;
    }

    /**
     * Destroys all loaded shaders
     */
    public void reset() {
        for (Map.Entry<Class<? extends Shader>, Integer> shaderEntry : mShaderHandles.entrySet()) {
            GLES20.glDeleteProgram(shaderEntry.getValue());
        }
        mShaderHandles.clear();
    }

    /**
     * Gets a currently loaded shader, or loads a shader if not yet loaded
     * @param shaderClasses The shader classes to load
     * @return The loaded OpenGL shader program handles
     */
    public int[] getShaderProgram(Class<? extends Shader> ... shaderClasses) {
        int[] result = new int[shaderClasses.length];

        for (int i = 0; i < result.length; i++) {

            Integer programHandle = mShaderHandles.get(shaderClasses[i]);
            if (programHandle != null) {
                result[i] = programHandle;
            } else { // "On demand loading"
                result[i] = loadShader(shaderClasses[i]);
            }
        }

        return result;
    }

    private int loadShader(Class<? extends Shader> shaderClass) {
        try {
            Shader shader = shaderClass.newInstance();
            int[] shaders = shader.load();
            int shaderProgram = GLES20.glCreateProgram();
            GLES20.glAttachShader(shaderProgram, shaders[0]);
            GLES20.glAttachShader(shaderProgram, shaders[1]);
            GLES20.glLinkProgram(shaderProgram);
            // Flagged for deletion: they go with the program when reset deletes it.
            GLES20.glDeleteShader(shaders[0]);
            GLES20.glDeleteShader(shaders[1]);

            mShaderHandles.put(shaderClass, shaderProgram);
            return shaderProgram;

        } catch (InstantiationException e) {
            WPLog.e("Failed to create shader instance.", e);
        } catch (IllegalAccessException e) {
            WPLog.e("Failed to create shader instance.", e);
        }
        return -1;
    }

}

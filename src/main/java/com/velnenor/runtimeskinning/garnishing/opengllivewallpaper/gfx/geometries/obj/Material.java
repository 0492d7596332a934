package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj;

/**
 * Represents a material within a wavefront obj file.
 */
public class Material {
    // Texture resource ID, or NO_TEXTURE if there is no texture
    public int textureResId = NO_TEXTURE;

    // Bump texture resource ID, or NO_TEXTURE if there is no bump texture
    public int bumpTextureResId = NO_TEXTURE;

    public float[] ambientColor = new float[] {
            1f, 1f, 1f, 1f
    };

    public float[] diffuseColor = new float[] {
            1f, 1f, 1f, 1f
    };

    public float[] specularColor = new float[] {
            0f, 0f, 0f, 1f
    };

    public float shininess = 0f;

    public int illumMode = ILLUM_AMBIENT_DIFFUSE_SPECULAR;

    public static final int ILLUM_NONE = 0;

    public static final int ILLUM_AMBIENT_DIFFUSE = 1;

    public static final int ILLUM_AMBIENT_DIFFUSE_SPECULAR = 2;

    public final String name;

    public static final int NO_TEXTURE = -1;

    public Material(String name) {
        this.name = name;
    }
}

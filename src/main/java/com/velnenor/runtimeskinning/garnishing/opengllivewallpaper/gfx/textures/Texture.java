package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures;

/**
 * Representation of a texture.
 */
public class Texture {

    /**
     * GL handle.
     */
    public final int handle;
    /**
     * Bitmap identifier.
     */
    public final BitmapIdentifier textureIdentifier;
    /**
     * Size of texture.
     */
    public final int[] size;

    /**
     * Constructor.
     *
     * @param handle Handle.
     * @param size   Size.
     */
    public Texture(int handle, int[] size, BitmapIdentifier identifier) {
        this.handle = handle;
        this.size = size;
        this.textureIdentifier = identifier;
    }

}

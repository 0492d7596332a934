package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.Texture;

/**
 * Interface for a SpriteBatch
 */
public interface ISpriteBatch {

    /**
     * Callback for when a texture is loaded.
     *
     * @param texture The loaded texture
     */
    public void onTextureLoaded(Texture texture);

    /**
     * Sets the height for the contained sprites.
     * The width will be set according to the aspect ratio of the texture
     *
     * @param height The height of the sprites.
     */
    public void setMasterHeight(int height);
}

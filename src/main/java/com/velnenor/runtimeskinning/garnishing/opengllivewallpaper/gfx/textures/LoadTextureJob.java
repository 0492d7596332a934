package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.ISpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadStatus;

/**
 * Job for loading a texture through the texture manager and handing it to the listener
 * once it is loaded.
 */
public class LoadTextureJob implements LoadJob {

    private final ISpriteBatch mListener;
    private final BitmapIdentifier mIdentifier;

    /**
     * Creates a texture load job.
     *
     * @param listener   Listener for notifying when loading has finished.
     * @param identifier The identifier of the texture that is to be loaded. Path or resource id.
     */
    public LoadTextureJob(final ISpriteBatch listener, final BitmapIdentifier identifier) {
        this.mListener = listener;
        this.mIdentifier = identifier;


    }

    @Override
    public LoadStatus continueLoad() {

        LoadTextureResult result;
        if (mIdentifier.isResourceBitmap) {
            result = TextureManager.getInstance().getTexture(mIdentifier.resId.intValue());
        } else {
            result = TextureManager.getInstance().getTexture(mIdentifier.url);
        }

        if (result.loadStatus == LoadStatus.DONE) {
            mListener.onTextureLoaded(result.texture);
        }

        return result.loadStatus;
    }

}

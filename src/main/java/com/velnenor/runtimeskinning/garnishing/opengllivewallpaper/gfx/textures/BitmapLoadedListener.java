package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures;

import android.graphics.Bitmap;

/**
 * Listener interface used to get notified when bitmap has been loaded.
 */
public interface BitmapLoadedListener {

    /**
     * Notifies an {@link BitmapLoadedListener} that a bitmap resource has been loaded by the
     * {@link LoadBitmapJob}.
     *
     * @param bitmap        Bitmap that has been loaded. Might be null because of critical errors.
     * @param resId Resource id of the bitmap.
     */
    void onBitmapLoaded(Bitmap bitmap, int resId);

    /**
     * Notifies an {@link BitmapLoadedListener} that a local or remote bitmap has been loaded by the
     * {@link LoadBitmapJob}.
     *
     * @param bitmap        Bitmap that has been loaded. Might be null because of critical errors.
     * @param filePath Path to the bitmap file that has been loaded. Can be local or online,
     *                 identified by the path scheme.
     */
    void onBitmapLoaded(Bitmap bitmap, String filePath);

}

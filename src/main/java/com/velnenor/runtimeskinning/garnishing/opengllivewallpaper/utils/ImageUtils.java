package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * Helper methods for images.
 */
public class ImageUtils {

    /**
     * Reads the size of a drawable's bitmap, as a texture of it is decoded, without its pixels.
     *
     * @param context used to read the resource.
     * @param resId the drawable's resource id.
     * @return the size as {width, height}.
     */
    public static int[] getSizeFrom(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        return new int[] {options.outWidth, options.outHeight};
    }
}

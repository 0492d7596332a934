/*
 * Names an image either by an int resource id or by a url or path string. Each constructor sets
 * exactly one of the two, and isResourceBitmap records which one. equals and hashCode look only at
 * the field that was set.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures;

/**
 * Unique identifier for either a local bitmap resource or a bitmap given by a url or file path
 */
public class BitmapIdentifier {

    public final Integer resId;

    public final String url;

    public final boolean isResourceBitmap;

    public BitmapIdentifier(int resId) {
        this.resId = resId;
        url = null;
        isResourceBitmap = true;
    }

    public BitmapIdentifier(String url) {
        resId = null;
        this.url = url;
        isResourceBitmap = false;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BitmapIdentifier) {
            BitmapIdentifier other = (BitmapIdentifier) o;
            if (isResourceBitmap) {
                // Resource ids are compared by int value, and a url identifier never matches a
                // resource one.
                return other.isResourceBitmap && other.resId.intValue() == resId.intValue();
            } else {
                // For a resource identifier, other.url is null, so String.equals returns false
                // here as well.
                return url.equals(other.url);
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        if(isResourceBitmap) {
            // Integer.hashCode is the id itself, so resource id 7 hashes to 7.
            return resId.hashCode();
        } else {
            return url.hashCode();
        }
    }

}

/*
 * A Geometry3D that also exposes the texture coordinates given to it at init, for drawing textured
 * 3D shapes.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.BufferType;

/**
 * A three-dimensional geometry, which additionally exposes its texture coordinates.
 */
@SuppressWarnings("PackageVisibleField")
public class TextureGeometry3D extends Geometry3D {

    public float[] getTextureCoords() {
        return mTextureCoords;
    }

    private void updateTextureCoordBuffer() {
        if (mParent != null) {
            mParent.requestUpdateBuffer(BufferType.TEXTURE_COORD_BUFFER);
        }
    }
}

/*
 * Adds normal coordinates to Geometry, a 3D hit test against the bounding volume, and a scale that
 * also rebuilds normals when the scale is not uniform.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.BufferType;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector3f;

/**
 * A three-dimensional geometry, which additionally holds normal coordinates.
 */
@SuppressWarnings("PackageVisibleField")
public class Geometry3D extends Geometry {

    public float[] getNormalCoords() {
        return mNormalCoords;
    }

    public boolean isOnThis(Vector3f ray) {
        return mBoundingVolume.isHit(ray);
    }

    public void setPosition(Vector3f vector) {
        // Moves by the difference from the current center, so the new center equals vector.
        translate(vector.subtract(mCenter));
    }

    @Override
    public void scale(Vector3f vector) {
        super.scale(vector);

        // A uniform scale keeps normal directions, so normals are rebuilt only when the axes
        // differ. A normal is a direction, not a point: each one is divided by the scale (the
        // inverse transpose of a scale), brought back to unit length, and then the normal buffer
        // is requested.
        if (vector.x != vector.y || vector.x != vector.z) {
            float newNormalCoords[] = new float[mNormalCoords.length];
            for (int i = 0; i < newNormalCoords.length; i += 3) {
                Vector3f normal = new Vector3f(
                        mNormalCoords[i] / vector.x,
                        mNormalCoords[i + 1] / vector.y,
                        mNormalCoords[i + 2] / vector.z);

                normal = normal.normalize();

                newNormalCoords[i] = normal.x;
                newNormalCoords[i + 1] = normal.y;
                newNormalCoords[i + 2] = normal.z;

            }

            mNormalCoords = newNormalCoords;
            updateNormalCoordsBuffer();
        }
    }

    private void updateNormalCoordsBuffer() {
        if (mParent != null) {
            mParent.requestUpdateBuffer(BufferType.NORMAL_COORD_BUFFER);
        }
    }
}

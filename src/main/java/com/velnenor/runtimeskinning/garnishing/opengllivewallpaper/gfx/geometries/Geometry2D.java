/*
 * Adds planar operations to Geometry. Translate, scale and position setters keep z fixed, and
 * rotation turns the shape about a point. The total angle is kept in mRotation, in radians, so
 * local points can be mapped to world space.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector3f;

/**
 * A geometry in the two-dimensional plane, which can additionally be rotated around a pivot.
 */
@SuppressWarnings("PackageVisibleField")
public class Geometry2D extends Geometry {

    protected float mRotation = 0.0f;

    /**
     * Rotates the local point by the total angle, scales it by mScale times one quarter, adds the
     * center and lets the parent batch map the result. Local (4,0) with no rotation, scale 1 and
     * center (1,1) gives (2,1) before the parent step.
     */
    public float[] getWorldCoordinatesFromLocal(Vector2f localCoords) {

        float rotatedX = (float) (localCoords.x * Math.cos(mRotation) - localCoords.y * Math.sin(mRotation));
        float rotatedY = (float) (localCoords.x * Math.sin(mRotation) + localCoords.y * Math.cos(mRotation));

        float x = mScale.x * rotatedX * (1.0f / 4.0f) + mCenter.x;
        float y = mScale.y * rotatedY * (1.0f / 4.0f) + mCenter.y;
        return mParent.getWorldCoordinatesFromLocal(new Vector3f(x, y, 0));
    }

    public void setPosition(Vector2f vector) {
        translate(vector.subtract(new Vector2f(mCenter.x, mCenter.y)));
    }

    public void translate(Vector2f vector) {
        translate(new Vector3f(vector.x, vector.y, 0));
    }

    public void scale(Vector2f vector) {
        scale(new Vector3f(vector.x, vector.y, 1));
    }

    public void rotate(float degrees) {
        rotate(degrees, new Vector2f(mCenter.x, mCenter.y));
    }

    /**
     * Needs vertex coordinates, so it is valid only after init. The center is rotated about the
     * reference too, so it stays put when the shape rotates about itself, and the angle is added
     * to mRotation whatever the reference.
     */
    public void rotate(float degrees, Vector2f reference) {
        double rotation = Math.toRadians(degrees);
        mRotation += rotation;

        float[] newCoords = new float[mCoords.length];
        Vector2f coord2d = new Vector2f(0);

        for (int i = 0; i < newCoords.length; i += 3) {

            coord2d.x = mCoords[i];
            coord2d.y = mCoords[i + 1];

            rotate2dCoord(rotation, reference, coord2d);

            newCoords[i] = coord2d.x;
            newCoords[i + 1] = coord2d.y;
            newCoords[i + 2] = mCoords[i + 2];

        }

        mCoords = newCoords;

        Vector2f centerCoord = new Vector2f(mCenter.x, mCenter.y);
        rotate2dCoord(rotation, reference, centerCoord);

        mCenter.x = centerCoord.x;
        mCenter.y = centerCoord.y;

        mBoundingVolume.rotate2d(rotation, reference);
        updateCoordBuffer();
    }

    /**
     * Rotates coord in place about reference: (2,1) about (1,1) by 90 degrees becomes (1,2).
     */
    protected void rotate2dCoord(double radian, Vector2f reference, Vector2f coord) {
        Vector2f coordR = coord.subtract(reference);

        float cosine = (float) Math.cos(radian);
        float sine = (float) Math.sin(radian);

        coord.x = coordR.x * cosine - coordR.y * sine + reference.x;
        coord.y = coordR.x * sine + coordR.y * cosine + reference.y;
    }
}

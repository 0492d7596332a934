/*
 * Fits an ellipsoid to the extent of a flat x,y,z coordinate array, keeping a center and a
 * half-extent per axis. A hit test divides the offset from the center by those half-extents and
 * accepts the point when the squared length of the result is at most 1.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector3f;

public class BoundingSphere extends BoundingVolume {

    private Vector3f mRadiuses;

    private Vector3f mCenter;

    public BoundingSphere(float[] geometryCoords) {
        float[][] minMax = getMinMax(geometryCoords);
        Vector3f min = new Vector3f(minMax[0]);
        Vector3f max = new Vector3f(minMax[1]);
        // Example: min (0,0,0) and max (4,2,0) give half-extents (2,1,0) and center (2,1,0).
        mRadiuses = max.subtract(min).abs().divide(2f);
        mCenter = min.add(mRadiuses);
    }

    @Override
    public boolean isHit(Vector2f ray) {
        // Using the center's own z makes the z offset zero, so only the x,y footprint decides the
        // hit.
        return isHit(new Vector3f(ray.x, ray.y, mCenter.z));
    }

    @Override
    public boolean isHit(Vector3f point) {
        // Continuing the example, point (3,1,0) becomes (0.5, 0, 0) once NaN is zeroed, giving a
        // sum of 0.25 and a hit; a point off the plane of a flat axis divides a nonzero value by
        // zero, giving infinity, so it misses.
        Vector3f diff = point.subtract(mCenter).divide(mRadiuses);
        // On a flat axis (radius 0) a point on the plane divides 0 by 0: that axis adds nothing.
        diff = new Vector3f(Float.isNaN(diff.x) ? 0 : diff.x, Float.isNaN(diff.y) ? 0 : diff.y,
                Float.isNaN(diff.z) ? 0 : diff.z);
        return diff.x * diff.x + diff.y * diff.y + diff.z * diff.z <= 1;
    }

    @Override
    public void translate(Vector3f vector) {
        mCenter = mCenter.add(vector);
    }

    @Override
    public void scale(Vector3f factors, Vector3f pivot) {
        mCenter = mCenter.subtract(pivot).mulitply(factors).add(pivot);
        mRadiuses = mRadiuses.mulitply(factors);
    }

    @Override
    public void rotate2d(double radians, Vector2f pivot) {
        Vector2f point2d = new Vector2f(mCenter.x, mCenter.y);
        rotate2dCoord(radians, pivot, point2d);
        mCenter.x = point2d.x;
        mCenter.y = point2d.y;

        // Half-extents are handled as an offset vector and turn about the origin, while the center
        // turns about the pivot.
        Vector2f origoPivot = new Vector2f(0);
        point2d = new Vector2f(mRadiuses.x, mRadiuses.y);
        rotate2dCoord(radians, origoPivot, point2d);
        mRadiuses.x = point2d.x;
        mRadiuses.y = point2d.y;
    }

}

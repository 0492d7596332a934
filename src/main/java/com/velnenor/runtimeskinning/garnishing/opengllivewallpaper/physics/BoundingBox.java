/*
 * Builds a box from the extremes of a flat x,y,z coordinate array and stores it as one corner plus
 * three edge vectors, which line up with the axes at construction. A point is inside when its
 * offset from the corner projects onto each edge at a fraction between 0 and 1. The cached squared
 * edge lengths serve as the divisors for those projections. translate, scale and rotate2d change
 * the corner and edges in place.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector3f;

public class BoundingBox extends BoundingVolume {

    private Vector3f mCorner;
    private Vector3f mTangentX;
    private Vector3f mTangentY;
    private Vector3f mTangentZ;
    private float mWidthSquared;
    private float mHeightSquared;
    private float mDepthSquared;

    public BoundingBox(float[] geometryCoords) {
        float[][] minMax = getMinMax(geometryCoords);

        // minMax[0] holds the minimum and minMax[1] the maximum x, y and z values
        mCorner = new Vector3f(minMax[0]);
        // Example: coordinates spanning x 1..5, y 2..4 and z 0 give corner (1,2,0), edges (4,0,0),
        // (0,2,0) and (0,0,0), and squared lengths 16, 4 and 0.
        mTangentX = new Vector3f(minMax[1][0] - minMax[0][0], 0, 0);
        mTangentY = new Vector3f(0, minMax[1][1] - minMax[0][1], 0);
        mTangentZ = new Vector3f(0, 0, minMax[1][2] - minMax[0][2]);

        mWidthSquared = mTangentX.x * mTangentX.x;
        mHeightSquared = mTangentY.y * mTangentY.y;
        mDepthSquared = mTangentZ.z * mTangentZ.z;
    }

    @Override
    public boolean isHit(Vector2f ray) {
        // Only x and y count here, because the z offset is zero and the z edge is not tested, so
        // the box acts as its footprint in the screen plane.
        Vector3f cornerToRay = new Vector3f(ray.x - mCorner.x, ray.y - mCorner.y, 0);

        return isHitOnTangent(cornerToRay, mTangentX, mWidthSquared)
        && isHitOnTangent(cornerToRay, mTangentY, mHeightSquared);
    }

    @Override
    public boolean isHit(Vector3f point) {
        Vector3f cornerToP = point.subtract(mCorner);

        return isHitOnTangent(cornerToP, mTangentX, mWidthSquared)
                && isHitOnTangent(cornerToP, mTangentY, mHeightSquared)
                && isHitOnTangent(cornerToP, mTangentZ, mDepthSquared);
    }

    @Override
    public void translate(Vector3f vector) {
        mCorner = mCorner.add(vector);
    }

    @Override
    public void scale(Vector3f factors, Vector3f pivot) {
        // The corner is scaled about the pivot by shifting it so the pivot is the origin,
        // multiplying per axis and shifting back; edges are offsets, so they are only multiplied.
        mCorner = mCorner.subtract(pivot).mulitply(factors).add(pivot);
        mTangentX = mTangentX.mulitply(factors);
        mTangentY = mTangentY.mulitply(factors);
        mTangentZ = mTangentZ.mulitply(factors);
        // Whole squared lengths: after rotate2d a tangent has both x and y.
        mWidthSquared = mTangentX.dot(mTangentX);
        mHeightSquared = mTangentY.dot(mTangentY);
        mDepthSquared = mTangentZ.dot(mTangentZ);
    }

    @Override
    public void rotate2d(double radians, Vector2f pivot) {
        Vector2f point2d = new Vector2f(mCorner.x, mCorner.y);
        rotate2dCoord(radians, pivot, point2d);
        mCorner.x = point2d.x;
        mCorner.y = point2d.y;

        // Edges are directions from the corner, so they turn about the origin rather than the
        // pivot.
        Vector2f origoPivot = new Vector2f(0);
        point2d = new Vector2f(mTangentX.x, mTangentX.y);
        rotate2dCoord(radians, origoPivot, point2d);
        mTangentX.x = point2d.x;
        mTangentX.y = point2d.y;

        point2d = new Vector2f(mTangentY.x, mTangentY.y);
        rotate2dCoord(radians, origoPivot, point2d);
        mTangentY.x = point2d.x;
        mTangentY.y = point2d.y;

    }

    private boolean isHitOnTangent(Vector3f cornerToP, Vector3f tangent, float tangentSquared) {
        boolean inside = true;

        // A zero-length edge would divide by zero, so on a flat axis every point counts as inside.
        if (tangentSquared != 0) {
            float dot = cornerToP.dot(tangent);
            // k is the fraction along the edge: offset (2,1,0) on edge (4,0,0) gives 8/16 = 0.5,
            // which is inside, while offset (-1,1,0) gives -0.25, which is outside.
            float k = dot / tangentSquared;
            inside = k >= 0 && k <= 1;
        }

        return inside;
    }

}

package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector3f;

/**
 * Provides op-methods for hit detection and change of position.
 */
public abstract class BoundingVolume {

    /**
     * Performs ray casting to detect if the specified touch position hit the bounding volume.
     *
     * @param touchCoord
     *         coordinate the screen being hit {@link Vector2f}.
     *
     * @return true if the volume was hit otherwise false.
     */
    public abstract boolean isHit(Vector2f touchCoord);

    /**
     * Detects if the specified point is inside this bounding volume.
     *
     * @param touchCoord
     *         the point that might or might not intersect this volume.
     *
     * @return true if point is inside in this volume.
     */
    public abstract boolean isHit(Vector3f touchCoord);

    /**
     * Translates the bounding volume.
     *
     * @param vector
     *         the vector to translate with.
     */
    public abstract void translate(Vector3f vector);

    /**
     * Scales the bounding volume.
     *
     * @param scaleFactors
     *         the factors in each dimension to scale with.
     * @param pivot
     *         the pivot point.
     */
    public abstract void scale(Vector3f scaleFactors, Vector3f pivot);

    /**
     * Rotates the bounding volume with respect to two dimensions.
     *
     * @param radians
     *         counter clock wise rotation in radian.
     * @param pivot
     *         the pivot point.
     */
    public abstract void rotate2d(double radians, Vector2f pivot);

    protected float[][] getMinMax(float[] vertexCoords) {
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};

        for (int coordArrNum = 0; coordArrNum < vertexCoords.length; coordArrNum += 3) {
            for (int i = 0; i < 3; ++i) {
                updateMinMax(vertexCoords[coordArrNum + i], min, max, i);
            }
        }

        return new float[][]{min, max};
    }

    protected void updateMinMax(float coordVal, float[] min, float[] max, int arrIndex) {
        if (coordVal < min[arrIndex]) {
            min[arrIndex] = coordVal;
        }
        if (coordVal > max[arrIndex]) {
            max[arrIndex] = coordVal;
        }
    }

    protected void rotate2dCoord(double radians, Vector2f pivot, Vector2f coords) {
        Vector2f pivotedCoord = coords.subtract(pivot);

        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);

        coords.x = pivotedCoord.x * cos - pivotedCoord.y * sin + pivot.x;
        coords.y = pivotedCoord.x * sin + pivotedCoord.y * cos + pivot.y;
    }

}

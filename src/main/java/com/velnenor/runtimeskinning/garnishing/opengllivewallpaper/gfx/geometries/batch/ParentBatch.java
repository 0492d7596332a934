package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector3f;

/**
 * Interface for a parent of a GeometryBatch
 */
public interface ParentBatch {

    /**
     * Requests an update of a buffer.
     *
     * @param bufferType The type of buffer to request the update for
     */
    public void requestUpdateBuffer(int bufferType);

    /**
     * Applies a parent's transform matrices to a point in local space, and returns it in world space.
     *
     * @param localCoordinates A local point to return the global for.
     * @return An array with three elements, specifying the point's x-, y- and z world coordinates.
     */
    public float[] getWorldCoordinatesFromLocal(Vector3f localCoordinates);
}

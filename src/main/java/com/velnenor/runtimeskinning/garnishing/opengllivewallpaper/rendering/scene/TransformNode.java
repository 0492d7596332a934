package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene;

import android.opengl.Matrix;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Base class for both Geometry and Batches. This class describes a transform node containing
 * all information regarding scaling, rotation and translation.
 */
public abstract class TransformNode {

    /**
     * Stores load jobs for a node. Jobs are processed in the order they were added.
     */
    protected final Queue<LoadJob> mLoadJobs = new LinkedList<LoadJob>();
    /**
     * The translation matrix used for translating and saving the value
     */
    protected float[] mTranslationMatrix = new float[16];
    /**
     * The scaling matrix used for scaling objects
     */
    protected float[] mScaleMatrix = new float[16];
    /**
     * The rotation matrix used for rotate objects
     */
    protected float[] mRotationMatrix = new float[16];
    /**
     * The transform matrix describes the full transformation applied to the node.
     */
    protected float[] mTransformMatrix = new float[16];
    private boolean mIsVisible = true;
    /**
     * Whether or not to adjust the parallax offset for this TransformNode.
     */
    private boolean mIsParallaxEnabled = true;

    public TransformNode() {
        Matrix.setIdentityM(mTranslationMatrix, 0);
        Matrix.setIdentityM(mScaleMatrix, 0);
        Matrix.setIdentityM(mRotationMatrix, 0);
        Matrix.setIdentityM(mTransformMatrix, 0);
    }

    /**
     * Uploads {@link com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadJob}s
     * found in this node to the GPU. Will complete tasks one by one in the order they were added.
     * @return {@link LoadStatus} describing the current loading status.
     */
    public LoadStatus continueLoad() {
        LoadStatus status = LoadStatus.DONE;
        if (!mLoadJobs.isEmpty()) {
            // Always continue the first job. Jobs are added in order in the list.
            status = mLoadJobs.peek().continueLoad();
            switch (status) {
                case DONE:
                    // Job finished. Move on.
                    mLoadJobs.remove();
                    // Use status to decide when to inform that we're done. If queue is not
                    // empty we're still loading.
                    status = mLoadJobs.isEmpty() ? LoadStatus.DONE : LoadStatus.MORE_TO_LOAD;
                    break;
                case BACKGROUND_LOADING:
                    // Signal back up to scene to complete further loading.
                    break;
            }
            // We either signal background or keep on loading.
        }
        return status;
    }

    /**
     * Sets the on-screen visibility of this node.
     *
     * @param isVisible A boolean indicating if this node is currently visible or not.
     */
    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    /**
     * Checks if this node is currently on-screen.
     *
     * @return True if the node is on-screen. False if not on-screen.
     */
    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * Sets if the parallax offset should be applied to this node.
     *
     * @param isEnabled <code>true</code>  if the parallax offset should be applied to this node.
     *                  <code>false</code> if the parallax offset should not be applied to this node.
     */
    public void setParallaxEnabled(boolean isEnabled) {
        mIsParallaxEnabled = isEnabled;
    }

    /**
     * Returns whether or not to apply a parallax offset to this node.
     *
     * @return <code>true</code>  if the parallax offset should be applied to this node.
     * <code>false</code> if the parallax offset should not be applied to this node.
     */
    public boolean isParallaxEnabled() {
        return mIsParallaxEnabled;
    }

    public abstract void render(float[] viewMatrix, float[] projectionMatrix);

    public abstract void onUpdate(long dt);

    public abstract void applyChanges();

    /**
     * Update the transform matrix with the transformations from this node.
     */
    protected void updateTransformMatrix() {
        float[] combined = new float[16];
        Matrix.multiplyMM(combined, 0, mRotationMatrix, 0, mScaleMatrix, 0);
        Matrix.multiplyMM(combined, 0, mTranslationMatrix, 0, combined, 0);
        // Swap in the new matrix with a single assignment once it is fully calculated.
        mTransformMatrix = combined;
    }

    /**
     * Returns the given matrix multiplied with this node's transformation.
     *
     * @param modelViewMatrix Matrix that will be used in calculating the final matrix values
     * @return A new matrix describing the given matrix with this node's transformations applied
     */
    protected float[] applyLocalTransformation(float[] modelViewMatrix) {
        float[] ret = new float[16];

        Matrix.multiplyMM(ret, 0, modelViewMatrix, 0, mTransformMatrix, 0);

        return ret;
    }

    /**
     * Recalculates a given coordinate to its local values by reversing its transformation matrix.
     * @param coords The coordinate to convert.
     * @return The coordinate in this node's local space.
     */
    protected Vector2f toLocal(Vector2f coords) {
        float[] combined = new float[16];
        Matrix.multiplyMM(combined, 0, mRotationMatrix, 0, mScaleMatrix, 0);
        Matrix.multiplyMM(combined, 0, mTranslationMatrix, 0, combined, 0);

        // Reverse the matrix to get the local coordinates.
        Matrix.invertM(combined, 0, combined, 0);
        float[] localCoord4 = new float[4];
        localCoord4[0] = coords.x;
        localCoord4[1] = coords.y;
        localCoord4[2] = 0;
        localCoord4[3] = 1;
        Matrix.multiplyMV(localCoord4, 0, combined, 0, localCoord4, 0);
        return new Vector2f(localCoord4[0], localCoord4[1]);
    }

    /**
     * Touch event which will be sent to every TransformNode in the hierarchy.
     * Returns the Geometry on which the touch event action was performed.
     *
     * @return The touched Geometry, or null if none was touched.
     */
    public abstract Geometry onTouchEvent(Vector2f glTouchCoords);

    /**
     * Event that is sent to every Geometry within a
     * {@link com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.DepthLayer}.
     * Used to trigger onClick listeners for geometries depending on their hierarchy.
     *
     * @param glTouchCoords Coordinates on which the event took place. Needs to be recalculated
     *                      to local values and then to figure out if the geometry was clicked or not.
     * @return True if the geometry has been clicked, false if not.
     */
    public abstract boolean onClick(Vector2f glTouchCoords);

}

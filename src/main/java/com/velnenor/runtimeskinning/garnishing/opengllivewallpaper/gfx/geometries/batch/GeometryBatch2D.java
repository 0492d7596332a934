/*
 * Keeps a 2D batch's position, scale and rotation both as running values and in the inherited
 * translation, scale and rotation matrices. Every absolute setter turns its target into a delta
 * against the tracked value and passes it to the matching relative method. That method updates the
 * value, folds the delta into its matrix and then calls updateTransformMatrix to rebuild the
 * combined transform. The tracked values and the matrices must change together, because the
 * absolute setters compute their deltas from the tracked values; editing a matrix alone makes
 * later deltas wrong.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch;

import android.opengl.Matrix;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.LoadVolumeJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.Shader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector3f;

import java.util.Arrays;

/**
 * Base class for collections of 2D geometries
 */
public class GeometryBatch2D extends GeometryBatch {

    /**
     * Running totals of every translate, scale and rotate call; the absolute setters read them to
     * work out how far to move, scale or turn.
     */
    protected Vector2f mPosition = new Vector2f(0);
    protected Vector2f mScale = new Vector2f(1);
    protected float mRotation = 0;

    public GeometryBatch2D(LoadVolumeJob loadVolumeJob, Class<? extends Shader> shaderClass) {
        super(loadVolumeJob, shaderClass);
    }

    /**
     * Sets the position relative to its parent (or world space if no parent exists).
     *
     * @param position The desired world space position
     */
    public void setPosition(Vector2f position) {
        // Example: at (2, 3), a target of (5, 1) becomes a translation by (3, -2).
        translate(position.subtract(mPosition));
    }

    /**
     * Translates the geometry along the vector.
     *
     * @param vector The vector to translate along
     */
    public void translate(Vector2f vector) {
        mPosition = mPosition.add(vector);
        // translateM multiplies onto the existing translation matrix, so successive moves
        // accumulate rather than replace each other.
        Matrix.translateM(mTranslationMatrix, 0, vector.x, vector.y, 0);
        updateTransformMatrix();
    }

    /**
     * Translates the geometry along the vector.
     *
     * @param vector The vector to translate along
     */
    public void translate(Vector3f vector) {
        mPosition = mPosition.add(new Vector2f(vector.x, vector.y));
        Matrix.translateM(mTranslationMatrix, 0, vector.x, vector.y, vector.z);
        updateTransformMatrix();
    }

    /**
     * Sets the scale of the geometry,
     *
     * @param scale The scale to apply to the geometry
     */
    public void setScale(float scale) {
        setScale(new Vector2f(scale));
    }

    /**
     * Sets the x-dimension and y-dimension scale of the geometry.
     *
     * @param scales The scales to apply to the x-dimension and y-dimension respectively
     */
    public void setScale(Vector2f scales) {
        // Divides per axis to get the factor still needed: a current scale of (2, 2) and a target
        // of (4, 1) give (2, 0.5), which scale then multiplies back to (4, 1). A zero scale can't be
        // divided out, so the scale starts again from 1.
        if (mScale.x == 0 || mScale.y == 0) {
            mScale = new Vector2f(1);
            Matrix.setIdentityM(mScaleMatrix, 0);
        }
        Vector2f scaleDiff = scales.divide(mScale);
        scale(scaleDiff);
    }

    /**
     * Applies a scale to the geometry.
     *
     * @param scale The scale to apply to the geometry
     */
    public void scale(float scale) {
        scale(new Vector2f(scale));
    }

    /**
     * Applies a scale to the x-dimension and y-dimension of the geometry.
     *
     * @param scales The scales to apply to the x-dimension and y-dimension respectively
     */
    public void scale(Vector2f scales) {
        mScale = mScale.mulitply(scales);
        // Z is scaled by 1, so depth is left untouched.
        Matrix.scaleM(mScaleMatrix, 0, scales.x, scales.y, 1);
        updateTransformMatrix();
    }

    /**
     * Sets the rotation to the specified angle.
     *
     * @param degrees The angle to rotate in degrees
     */
    public void setRotation(float degrees) {
        // Example: with 30 degrees already applied, asking for 90 rotates by a further 60.
        rotate(degrees - mRotation);
    }

    /**
     * Sets the rotation to the specified angle, relative to a pivot point.
     *
     * @param degrees The angle to rotate in degrees
     * @param pivot   The point to rotate around, relative to the world center
     */
    public void setRotation(float degrees, Vector2f pivot) {
        rotate(degrees - mRotation, pivot);
    }

    /**
     * Rotates the geometry an additional angle.
     *
     * @param degrees The angle to rotate in degrees
     */
    public void rotate(float degrees) {
        rotate(degrees, null);
    }

    /**
     * Rotates the geometry an additional angle, relative to a pivot point.
     *
     * @param degrees The angle to rotate in degrees
     * @param pivot   The point to rotate around, relative to the world center
     */
    public void rotate(float degrees, Vector2f pivot) {
        mRotation += degrees;
        // Without a pivot the rotation turns about the local origin.
        if (pivot == null) pivot = new Vector2f(0);
        // Works on a copy and swaps it in only once the whole pivot rotation has been composed.
        float[] newRotationMatrix = Arrays.copyOf(mRotationMatrix, mRotationMatrix.length);
        // Translate to the pivot, rotate about z, then translate back; post-multiplied in this
        // order, points turn about the pivot instead of the origin.
        Matrix.translateM(newRotationMatrix, 0, pivot.x, pivot.y, 0);
        Matrix.rotateM(newRotationMatrix, 0, degrees, 0, 0, 1);
        Matrix.translateM(newRotationMatrix, 0, -pivot.x, -pivot.y, 0);
        mRotationMatrix = newRotationMatrix;
        updateTransformMatrix();
    }
}

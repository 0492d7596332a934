/*
 * Holds a shape's vertex, texture and normal arrays with its center, accumulated scale, bounding
 * volume, alpha and listeners. Each transform replaces the vertex array with a moved copy, keeps
 * the bounding volume in step and asks the parent batch to refresh the matching buffer.
 * Translations and scales made before init are only accumulated in mCenter and mScale. Init then
 * applies them to the coordinates it receives.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.BufferType;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.ParentBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.BoundingBox;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.BoundingVolume;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.OnClickListener;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.OnTouchListener;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.Updatable;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector3f;

/**
 * Geometry holds information about the shape of an object. Its vertex coordinates, color and texture
 * are all common values for every object that is drawn on the screen. Two-dimensional and
 * three-dimensional geometries are subclasses of this class.
 */
@SuppressWarnings("PackageVisibleField")
public class Geometry implements Updatable {

    protected ParentBatch mParent;
    protected float[] mCoords;
    protected float[] mTextureCoords;
    protected float[] mNormalCoords;

    /**
     * These record every translate and scale since creation; all scaling is done about mCenter.
     */
    protected Vector3f mCenter = new Vector3f(0.0f);
    protected Vector3f mScale = new Vector3f(1.0f);
    protected BoundingVolume mBoundingVolume;

    private OnTouchListener mTouchListener;
    protected OnClickListener mClickListener;

    private float mAlpha = 1.0f;

    public synchronized Geometry init(ParentBatch parent, float[] boundingVertexCoords,
                                      float[] texturedVertexCoords, float[] normalVertexCoords) {
        mParent = parent;

        mCoords = boundingVertexCoords;
        mTextureCoords = texturedVertexCoords;
        mNormalCoords = normalVertexCoords;

        // The volume is built from the untransformed vertices so the following steps move it by
        // the same amounts as the vertices.
        mBoundingVolume = onCreateBoundingVolume(mCoords);

        // Translation runs first so the scale is about the moved center. With a pending center x
        // of 2 and scale 2, a vertex at x 1 goes to 3, then to (3-2)*2+2 = 4.
        translateCoords(mCenter);
        scaleCoords(mScale);

        return this;
    }

    /**
     * Transforms and hit tests dereference these fields, so the geometry must not be used after
     * this.
     */
    public void destroy() {
        mParent = null;
        mCoords = null;
        mTextureCoords = null;
        mNormalCoords = null;
        mCenter = null;
        mBoundingVolume = null;
        mTouchListener = null;
        mClickListener = null;
    }

    public void setOnTouchListener(OnTouchListener touchListener) {
        mTouchListener = touchListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mClickListener = onClickListener;
    }

    public OnTouchListener getOnTouchListener() {
        return mTouchListener;
    }

    public boolean isOnThis(Vector2f screenPosition) {
        return mBoundingVolume.isHit(screenPosition);
    }

    public boolean processClick(Vector2f position) {
        // Returns true only when a listener is set and the point lies in the bounding volume;
        // without a listener, clicks are never consumed here.
        if (mClickListener != null && isOnThis(position)) {
            mClickListener.onClick(this);
            return true;
        }

        return false;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public float[] getVertexCoords() {
        return mCoords;
    }

    @Override
    public void onUpdate(long timeStep) {
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
        updateAlphaBuffer();
    }

    public void translate(Vector3f vector) {
        // The center moves even before init; the vertex array is shifted only once it exists.
        mCenter = mCenter.add(vector);
        if (mCoords != null) {
            translateCoords(vector);
        }
    }

    public void scale(float s) {
        scale(new Vector3f(s));
    }

    public void scale(Vector3f vector) {
        // Scales compose by multiplication, so scale(2) then scale(3) leaves mScale at 6.
        mScale = mScale.mulitply(vector);
        if (mCoords != null) {
            scaleCoords(vector);
        }
    }

    /**
     * With mScale at 2, setScale(3) scales by 3/2 = 1.5, leaving mScale at 3.
     */
    public void setScale(float s) {
        //normalize the vector against any current scaling and scale by s
        scale(new Vector3f(s).divide(mScale));
    }

    protected BoundingVolume onCreateBoundingVolume(float[] boundingVertexCoords) {
        return new BoundingBox(boundingVertexCoords);
    }

    protected void updateCoordBuffer() {
        if (mParent != null) {
            // Nothing is requested without a parent.
            mParent.requestUpdateBuffer(BufferType.COORD_BUFFER);
        }
    }

    protected void updateAlphaBuffer() {
        if (mParent != null) {
            mParent.requestUpdateBuffer(BufferType.ALPHA_BUFFER);
        }
    }

    private synchronized void translateCoords(Vector3f amount) {
        // A fresh array is built rather than edited in place. Coordinates are read as x,y,z
        // triples, so the length must be a multiple of 3.
        float[] newCoords = new float[mCoords.length];

        for (int i = 0; i < newCoords.length; i += 3) {
            newCoords[i] = mCoords[i] + amount.x;
            newCoords[i + 1] = mCoords[i + 1] + amount.y;
            newCoords[i + 2] = mCoords[i + 2] + amount.z;
        }

        mCoords = newCoords;
        mBoundingVolume.translate(amount);

        updateCoordBuffer();
    }

    private synchronized void scaleCoords(Vector3f scalar) {
        float[] newCoords = new float[mCoords.length];

        for (int i = 0; i < newCoords.length; i += 3) {
            // Each vertex scales about mCenter: center x 1, vertex x 3 and scalar 2 give (3-1)*2+1
            // = 5.
            newCoords[i] = (mCoords[i] - mCenter.x) * scalar.x + mCenter.x;
            newCoords[i + 1] = (mCoords[i + 1] - mCenter.y) * scalar.y + mCenter.y;
            newCoords[i + 2] = (mCoords[i + 2] - mCenter.z) * scalar.z + mCenter.z;
        }

        mCoords = newCoords;

        mBoundingVolume.scale(scalar, mCenter);
        updateCoordBuffer();
    }
}

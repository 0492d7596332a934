/*
 * A textured rectangle of two triangles. Its texture offset, scale and flips are stored as fields
 * and applied to the texture coordinates at init, then again as deltas whenever they change later.
 * Each change builds a new texture array and asks the parent batch for buffer update kind 2.
 * Clicks can be routed to texture regions: the hit point is unrotated, normalized to the quad and
 * mapped into texture space before the regions are asked.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.BufferType;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.ParentBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.TextureRegion;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines the basic two-dimensional shape that is used for all textured two-dimensional
 * shapes. The given vertices form a two triangle rectangle, which allows textures to align with
 * the shape.
 */
@SuppressWarnings("PackageVisibleField")
public class TextureQuad extends Geometry2D {

    /**
     * Texture coordinates are divided by the scale and then shifted by the offset, so u becomes u
     * / scale + offset.
     */
    private Vector2f mTextureOffset = new Vector2f(0);
    private Vector2f mTextureScales = new Vector2f(1);

    private boolean mIsFlippedHorizontally = false;
    private boolean mIsFlippedVertically = false;

    /**
     * Created on first use; while it is null, clicks use the plain bounding-volume handling.
     */
    private List<TextureRegion> mRegionsOfInterest;

    public void addRegionOfInterest(TextureRegion regionOfInterest) {
        if (mRegionsOfInterest == null) {
            mRegionsOfInterest = new ArrayList<>();
        }

        mRegionsOfInterest.add(regionOfInterest);
    }

    @Override
    public synchronized Geometry init(ParentBatch parent, float[] boundingVertexCoords, float[] texturedVertexCoords, float[] normalVertexCoords) {
        super.init(parent, boundingVertexCoords, texturedVertexCoords, normalVertexCoords);

        // Scaling before the offset keeps the offset unscaled, the same order
        // getTextureCoordsFromGlobal uses.
        scaleTextureCoords(mTextureScales);
        translateTextureCoords(mTextureOffset);

        if (mIsFlippedHorizontally) {
            flipTextureCoordsHorizontally();
        }

        if (mIsFlippedVertically) {
            flipTextureCoordsVertically();
        }

        return this;
    }

    @Override
    public boolean processClick(Vector2f position) {
        boolean handled = false;

        if (mRegionsOfInterest == null) {
            handled = super.processClick(position);

        } else if (isOnThis(position)) {
            // The first region that handles the texture-space point wins; if none does, the quad's
            // own listener gets the click. A miss on the quad returns false without asking any
            // region.
            position = getTextureCoordsFromGlobal(position);

            for (TextureRegion region : mRegionsOfInterest) {
                if (region.processClick(position)) {
                    handled = true;
                    break;
                }
            }

            if (!handled && mClickListener != null) {
                mClickListener.onClick(this);
                handled = true;
            }
        }

        return handled;
    }

    public float[] getTextureCoords() {
        return mTextureCoords;
    }

    public void setTextureOffset(Vector2f offset) {
        // Only the difference is applied, so moving the offset from 0.2 to 0.5 shifts coordinates
        // by 0.3; before init the offset is just stored.
        Vector2f diff = offset.subtract(mTextureOffset);
        mTextureOffset = offset;

        if (mTextureCoords != null) {
            translateTextureCoords(diff);
        }
    }

    public void setTextureScale(Vector2f scale) {
        // Applied as a ratio: going from scale 2 to 4 divides the current coordinates by 2 once
        // more. The offset is taken off first and put back after, so it stays unscaled.
        Vector2f diff = scale.divide(mTextureScales);
        mTextureScales = scale;

        if (mTextureCoords != null) {
            translateTextureCoords(new Vector2f(0).subtract(mTextureOffset));
            scaleTextureCoords(diff);
            translateTextureCoords(mTextureOffset);
        }
    }

    public synchronized void flipTextureHorizontally() {
        // The flag is toggled so init can reapply it, and two calls cancel out.
        mIsFlippedHorizontally = !mIsFlippedHorizontally;
        if (mTextureCoords != null) {
            flipTextureCoordsHorizontally();
        }

    }

    public synchronized void flipTextureVertically() {
        mIsFlippedVertically = !mIsFlippedVertically;
        if (mTextureCoords != null) {
            flipTextureCoordsVertically();
        }
    }

    protected void updateTextureCoordBuffer() {
        if (mParent != null) {
            mParent.requestUpdateBuffer(BufferType.TEXTURE_COORD_BUFFER);
        }
    }

    private Vector2f getTextureCoordsFromGlobal(Vector2f globalCoords) {
        Vector2f localCoords = new Vector2f(globalCoords);
        rotate2dCoord(-mRotation, new Vector2f(mCenter.x, mCenter.y), localCoords);

        // Turns the unrotated point into a fraction of the quad. x is measured between array
        // entries 0 and 6, and y between entries 10 and 1; x 1 on a span from 0 to 2 gives 0.5.
        localCoords.x = (localCoords.x - mCoords[0]) / (mCoords[6] - mCoords[0]);
        localCoords.y = (localCoords.y - mCoords[10]) / (mCoords[1] - mCoords[10]);

        localCoords = localCoords.divide(mTextureScales);
        localCoords = localCoords.add(mTextureOffset);

        return localCoords;
    }

    private synchronized void translateTextureCoords(Vector2f amount) {
        float[] newCoords = new float[mTextureCoords.length];

        // Texture coordinates are (u,v) pairs, hence the step of 2.
        for (int i = 0; i < newCoords.length; i += 2) {
            newCoords[i] = mTextureCoords[i] + amount.x;
            newCoords[i + 1] = mTextureCoords[i + 1] + amount.y;
        }

        mTextureCoords = newCoords;

        updateTextureCoordBuffer();
    }

    private synchronized void scaleTextureCoords(Vector2f scalar) {
        float[] newCoords = new float[mTextureCoords.length];

        for (int i = 0; i < newCoords.length; i += 2) {
            newCoords[i] = mTextureCoords[i] / scalar.x;
            newCoords[i + 1] = mTextureCoords[i + 1] / scalar.y;
        }

        mTextureCoords = newCoords;

        updateTextureCoordBuffer();
    }

    private void flipTextureCoordsHorizontally() {
        float[] newTexCoords = new float[mTextureCoords.length];

        // Each output vertex takes its u from the array index listed in map and keeps its own v.
        // With six map entries, the array must hold twelve floats.
        int[] map = {10, 4, 2, 10, 2, 0};
        int index = 0;
        for (int i = 0; i < newTexCoords.length; i += 2) {
            newTexCoords[i] = mTextureCoords[map[index++]];
            newTexCoords[i + 1] = mTextureCoords[i + 1];
        }

        mTextureCoords = newTexCoords;
        updateTextureCoordBuffer();
    }

    private void flipTextureCoordsVertically() {
        float[] newTexCoords = new float[mTextureCoords.length];

        // Same scheme for v: each vertex keeps its u and reads v from the mapped index.
        int[] map = {3, 1, 9, 1, 5, 9};
        int index = 0;
        for (int i = 0; i < newTexCoords.length; i += 2) {
            newTexCoords[i] = mTextureCoords[i];
            newTexCoords[i + 1] = mTextureCoords[map[index++]];
        }

        mTextureCoords = newTexCoords;
        updateTextureCoordBuffer();
    }

}

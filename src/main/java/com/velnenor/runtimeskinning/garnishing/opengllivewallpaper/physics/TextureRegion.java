package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

/**
 * Subregion on a 2d texture where the user can register click events to.
 */
public abstract class TextureRegion {

    private OnClickListener mOnClickListener;

    /**
     * Set the click listener.
     *
     * @param onClickListener
     *         listener of click events.
     */
    public TextureRegion setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }

    /**
     * Processes a click event on the region. If the region was hit by the position a click event is issued.
     *
     * @param textureClickPosition
     *         the position the texture was touched at. (0,0) is the texture bottom left.
     *
     * @return true if a click event was issued otherwise false.
     */
    public boolean processClick(Vector2f textureClickPosition) {
        boolean clickEventFired = mOnClickListener != null && isWithinRegion(textureClickPosition);
        if (clickEventFired) {
            mOnClickListener.onClick(this);
        }
        return clickEventFired;
    }

    /**
     * Detects if the specified texture position is within the boundaries of the subclass texture region.
     *
     * @param textureClickPosition
     *         the texture position to verify. (0,0) is the texture bottom left.
     *
     * @return true if the position is within the region.
     */
    protected abstract boolean isWithinRegion(Vector2f textureClickPosition);

}

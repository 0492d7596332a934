package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics;

import android.graphics.RectF;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

/**
 * Defines a rectangular region on the texture, assuming that the position (0,0) is located in the bottom left corner.
 */
public class TextureQuadRegion extends TextureRegion {

    private RectF mBounds;

    /**
     * Constructs a rectangular region.
     *
     * @param left
     *         the left bound of the region. (Min x)
     * @param top
     *         the top bound of the region. (Max y)
     * @param right
     *         the right bound of the region. (Max x)
     * @param bottom
     *         the bottom bound of the region. (Min y)
     */
    public TextureQuadRegion(float left, float top, float right, float bottom) {
        mBounds = new RectF(left, bottom, right, top);
    }

    @Override
    protected boolean isWithinRegion(Vector2f textureClickPosition) {
        return mBounds.contains(textureClickPosition.x, textureClickPosition.y);
    }

}

/*
 * A textured quad that sizes itself from its texture's pixel size relative to the screen.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

/**
 * Sprites are 2D images, which are textured instead of color filled.
 */
public class Sprite extends TextureQuad {

    private Float mFixedAspectRatio = null;

    public Sprite(Float fixedRatio) {
        super();
        mFixedAspectRatio = fixedRatio;
    }

    public Sprite() {
        this(null);
    }

    public void initSize(int screenHeight, int[] textureSize) {
        // Height scale is texture height over screen height, and width follows the ratio. A
        // 512x256 texture on a 1024-pixel screen gives scale (0.5, 0.25).
        float scale = (float) textureSize[1] / (float) screenHeight;
        float textureRatio;
        if (mFixedAspectRatio != null) {
            textureRatio = mFixedAspectRatio;
        } else {
            textureRatio = ((float) textureSize[0]) / ((float) textureSize[1]);
        }

        // A rotated sprite is turned back first so the uneven scale acts along its own edges, then
        // turned again.
        if (mRotation == 0.0f) {
            scale(new Vector2f(scale * textureRatio, scale));
        } else {
            float rotate = (float) Math.toDegrees(mRotation);
            rotate(-rotate);
            scale(new Vector2f(scale * textureRatio, scale));
            rotate(rotate);
        }
    }

}

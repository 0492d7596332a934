package com.velnenor.themes.steampunkanimal;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Sprite;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

/**
 * Cog sprite batch. Extends Sprite batch with animation.
 */
public class Cog extends SpriteBatch {
    private float mBaseSpeed;
    private float mSpeedMultiplier = 1.0f;

    /**
     * Constructor.
     * Creates a sprite batch with a cog sprite.
     *
     * @param resourceId of cog bmp resource
     * @param position of the cog in scene coordinates.
     * @param scale of the cog.
     * @param startDegrees of rotation
     * @param opacity for color multiplication of cog
     * @param baseSpeed for rotation speed.
     */
    public Cog(int resourceId, Vector2f position, float scale, float startDegrees, float opacity, float baseSpeed) {
        super(resourceId);

        setPosition(position);
        setScale(scale);
        setRotation(startDegrees);
        setColor(new float[]{1.0f, 1.0f, 1.0f, opacity});
        add(new Sprite());

        mBaseSpeed = baseSpeed;
    }

    /**
     * Called by the scene on update once a frame
     * Rotates the cog according to the set base speed and speed multiplier.
     *
     * @param millisSinceLastUpdate Time since last update in milliseconds.
     */
    @Override
    public void onUpdate(long millisSinceLastUpdate) {
        rotate(mBaseSpeed * mSpeedMultiplier * millisSinceLastUpdate);
    }

    /**
     * Sets the multiplier of the base speed.
     *
     * @param multiplier applied to the base speed.
     */
    public void setSpeedMultiplier (float multiplier){
        mSpeedMultiplier = multiplier;
    }
}

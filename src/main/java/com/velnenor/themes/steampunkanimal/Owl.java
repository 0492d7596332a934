/*
 * Adds a pair of eyes to the owl drawable and makes them blink on a random schedule. The
 * constructor places the animal and an eye quad batch offset from it, then registers that batch
 * with the scene. Each frame, the batch's update counts down to the next blink and blends its
 * color from eye to eyelid and back, using the countdown fields it shares with the owl. The eyes
 * start hidden and nothing updates until setVisible(true) is called.
 */
package com.velnenor.themes.steampunkanimal;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry2D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.LoadQuadJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.GeometryBatch2D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.SolidShader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.Scene;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Random;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

/**
 * The {@link Owl} class. It is created with a scene and a depth layer,
 * and adds its blinking eyes to that scene.
 */
public class Owl extends AnimalWithExtras {

    // The eye color.
    private static final float[] EYE_COLOR = {
            0.871f, 0.808f, 0.11f
    };
    // The eyelid color.
    private static final float[] EYELID_COLOR = {
            0.087f, 0.081f, 0.011f
    };
    
    private static final int INTER_BLINK_MAX_DURATION = 6000;
    private static final int INTER_BLINK_MIN_DURATION = 1500;
    private static final long BLINK_DURATION = 150;
    /**
     * Starts at the maximum wait, so the first blink begins after 6000 ms of visible updates.
     */
    private long mMillisToBlink = INTER_BLINK_MAX_DURATION;
    private long mCurrentInterBlinkDuration = INTER_BLINK_MAX_DURATION;

    private static final Random RANDOM = new Random();

    private final GeometryBatch2D mEyes = new GeometryBatch2D(new LoadQuadJob(), SolidShader.class) {
        @Override
        public void onUpdate(long millisSinceLastUpdate) {
            if (isVisible()) {
                mMillisToBlink -= millisSinceLastUpdate;
                
                if (mMillisToBlink < 0) {
                    // Schedule the next blink after a random wait.
                    mCurrentInterBlinkDuration = RANDOM.nextInt(INTER_BLINK_MIN_DURATION, INTER_BLINK_MAX_DURATION);
                    // Adding BLINK_DURATION makes the first 150 ms of the new countdown the blink
                    // itself, so a blink follows each expiry at once and the random wait comes
                    // after it.
                    mMillisToBlink = mCurrentInterBlinkDuration + BLINK_DURATION;
                }
                else if (mMillisToBlink > mCurrentInterBlinkDuration) {
                    // At this point we do mMillisToBlink > mCurrentInterBlinkDuration
                    float dt = (float)(mMillisToBlink - mCurrentInterBlinkDuration) / BLINK_DURATION;

                    // Square-blending over the blink duration.
                    dt = dt * 2 - 1;
                    // Across the blink dt falls from 1 to 0, maps to 1..-1 and squares back to
                    // 1..0..1. At the midpoint (75 of 150 ms left) it is 0, so the eyes show pure
                    // eyelid color, while both ends show eye color.
                    dt = dt * dt;

                    // Eyelid weight from the squared function, to simulate blinking.
                    float alpha = 1 - dt;

                    // Only the first three components are written, leaving any fourth (alpha)
                    // component as set.
                    for (int i=0; i<3; ++i) {
                        mColor[i] = EYE_COLOR[i] * dt + EYELID_COLOR[i] * alpha;
                    }
                }
                else {
                    System.arraycopy(EYE_COLOR, 0, mColor, 0, 3);
                }
            }
        }
    };

    public Owl(Scene scene, int depthLayer) {
        super(R.drawable.owl, scene, depthLayer);

        mEyes.setColor(new float[] {EYE_COLOR[0], EYE_COLOR[1], EYE_COLOR[2], 0.8f});
        mEyes.setScale(new Vector2f(0.08f, 0.025f));
        mEyes.setVisible(false);

        final Vector2f POSITION = new Vector2f(0.1f, -0.1f);
        mAnimal.setPosition(POSITION);
        // The eyes sit at an offset of (-0.18, 0.1) from the owl's position.
        mEyes.setPosition(POSITION.add(new Vector2f(-0.18f, 0.1f)));
        mEyes.add(new Geometry2D());

        scene.add(mEyes, depthLayer, true);
    }

    @Override
    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
        mEyes.setVisible(isVisible);
    }
}

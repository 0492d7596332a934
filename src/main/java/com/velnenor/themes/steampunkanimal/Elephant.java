package com.velnenor.themes.steampunkanimal;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Sprite;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.Scene;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Random;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

public class Elephant extends AnimalWithExtras {

    private static final float FRAME_DURATION = 1.0f / 3.0f;
    private static final long BLINK_DURATION = 150;
    private static final int INTER_BLINK_MIN_DURATION = 1500; // In millis
    private static final int INTER_BLINK_MAX_DURATION = 6000;
    private static final float EYE_FRAME_WIDTH = FRAME_DURATION;
    private static final Random RANDOM = new Random();

    private long mMillisToBlink = INTER_BLINK_MAX_DURATION;
    private long mCurrentInterBlinkDuration = INTER_BLINK_MAX_DURATION;
    private final SpriteBatch mEyeBatch = new SpriteBatch(R.drawable.elephant_eye) {
        @Override
        public void onUpdate(long millisSinceLastUpdate) {
            if (isVisible()) {
                mMillisToBlink -= millisSinceLastUpdate;

                if (mMillisToBlink < 0) {
                    mCurrentInterBlinkDuration = RANDOM.nextInt(INTER_BLINK_MIN_DURATION, INTER_BLINK_MAX_DURATION);
                    mMillisToBlink = mCurrentInterBlinkDuration + BLINK_DURATION;
                } else if (mMillisToBlink > mCurrentInterBlinkDuration) {

                    // Animate blink. Go backward for half the animation, and then forward again
                    float blinkDelta = (mMillisToBlink - mCurrentInterBlinkDuration) / (float) BLINK_DURATION;
                    if (blinkDelta < FRAME_DURATION || (blinkDelta > 1 - FRAME_DURATION)) {
                        // beginning and end of blink
                        mEyeSprite.setTextureOffset(new Vector2f(EYE_FRAME_WIDTH, 0));
                    } else {
                        // middle of blink
                        mEyeSprite.setTextureOffset(new Vector2f(EYE_FRAME_WIDTH * 2, 0));
                    }
                } else {
                    mEyeSprite.setTextureOffset(new Vector2f(0.0f));
                }
            }
        }
    };
    private final Sprite mEyeSprite = new Sprite(1.2105263f);

    /**
     * Constructor.
     * Creates an AnimalWithExtras and an eye sprite.
     *
     * @param scene to add sprites to.
     * @param depthLayer of the scene to add sprites to.
     */
    public Elephant(Scene scene, int depthLayer) {
        super(R.drawable.elephant, scene, depthLayer);
        mEyeSprite.setTextureScale(new Vector2f(3.0f, 1.0f));

        mEyeBatch.add(mEyeSprite);
        mEyeBatch.setPosition(new Vector2f(-0.0375f, -0.065f));
        mEyeBatch.setVisible(false);
        mEyeBatch.setColor(new float[] {1,1,1,0.6f});

        scene.add(mEyeBatch, depthLayer, false);
    }

    /**
     * Sets the elephant, its dust and eye to be visible.
     *
     * @param visible true or false.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        mEyeBatch.setVisible(visible);
    }
}

/*
 * Extends the animal with a two-blade propeller animated by stepping texture offsets, plus four
 * cloud batches and two balloons that drift rightwards and wrap around. All parts are added to the
 * scene in the constructor, start hidden and are shown or hidden together by setVisible. Each
 * drifting batch moves by its own random speed times the elapsed time. Once its x passes the layer
 * width it jumps back to minus that width and gets fresh random sprite positions. Each kind is
 * built in pairs starting at 0 and at minus the layer width, so one of each follows the other
 * across the sky.
 */
package com.velnenor.themes.steampunkanimal;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Sprite;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.Scene;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Random;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

/**
 * Represents an octopus with extras
 */
public class Octopus extends AnimalWithExtras {

    /**
     * Length of one full four-frame propeller loop, in the units of onUpdate's timeDiff.
     */
    private static final float PROPELLAR_LOOP_DURATION = 300;

    private static final float PROPELLAR_FRAME_WIDTH = 1f / 3f;

    /**
     * The propeller texture holds three frames side by side; this sequence plays them 0, 1, 2, 1
     * to swing back and forth.
     */
    private static final Vector2f[] TEXTURE_OFFSET_FRAMES = new Vector2f[] {
        new Vector2f(PROPELLAR_FRAME_WIDTH * 0, 0),
        new Vector2f(PROPELLAR_FRAME_WIDTH * 1, 0),
        new Vector2f(PROPELLAR_FRAME_WIDTH * 2, 0),
        new Vector2f(PROPELLAR_FRAME_WIDTH * 1, 0),
    };

    /**
     * Shared by all parts for cloud counts, speeds and positions.
     */
    private static final Random RANDOM = new Random();

    private final Clouds[] mClouds = new Clouds[4];
    private final Balloon[] mBalloons = new Balloon[2];

    private float mPropellarAnimationElapsed = 0;

    private final Propellar mPropellar = new Propellar();
    private float mLayerWidth;
    private float mHalfSkyWidth;

    public Octopus(Scene scene, int depthLayer, float layerWidth) {
        super(R.drawable.octopus, scene, depthLayer);

        scene.add(mPropellar, depthLayer, false);

        mLayerWidth = layerWidth;
        // New sprite x positions stay within ±45% of the layer width, e.g. a width of 2 gives
        // ±0.9.
        mHalfSkyWidth = 0.45f * layerWidth;

        mClouds[0] = new Clouds(R.drawable.cloud1, 0f);
        // Starts one layer width to the left, so it trails the first cloud batch by a full width.
        mClouds[1] = new Clouds(R.drawable.cloud1, -mLayerWidth);
        mClouds[2] = new Clouds(R.drawable.cloud2, 0f);
        mClouds[3] = new Clouds(R.drawable.cloud2, -mLayerWidth);

        scene.add(mClouds[0], depthLayer, true);
        scene.add(mClouds[1], depthLayer, false);
        scene.add(mClouds[2], depthLayer, false);
        scene.add(mClouds[3], depthLayer, true);

        mBalloons[0] = new Balloon(0f);
        mBalloons[1] = new Balloon(-mLayerWidth);

        scene.add(mBalloons[0], depthLayer, false);
        scene.add(mBalloons[1], depthLayer, true);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        mPropellar.setVisible(visible);

        for (Clouds clouds : mClouds) {
            clouds.setVisible(visible);

        }

        for (Balloon balloon : mBalloons) {
            balloon.setVisible(visible);
        }
    }

    private class Propellar extends SpriteBatch {

        private final Sprite propellar1;
        private final Sprite propellar2;

        /**
         * Starts at 0 to match the frame both blades are given in the constructor.
         */
        private int mLatestOffsetIndex = 0;

        public Propellar() {
            super(R.drawable.octopus_propellar);
            setVisible(false);

            propellar1 = new Sprite(1.9285715f);
            propellar1.setTextureScale(new Vector2f(3f, 1f));
            propellar1.setPosition(new Vector2f(-0.157f, -0.257f));
            propellar1.setTextureOffset(TEXTURE_OFFSET_FRAMES[0]);

            add(propellar1);

            propellar2 = new Sprite(1.9285715f);
            propellar2.setTextureScale(new Vector2f(3f, 1f));
            propellar2.setPosition(new Vector2f(-0.107f, -0.153f));
            propellar2.setTextureOffset(TEXTURE_OFFSET_FRAMES[0]);

            add(propellar2);
        }

        @Override
        public void onUpdate(long timeDiff) {
            if (!isVisible()) {
                return;
            }
            // Accumulates the loop fraction and wraps it at 1. The fraction times 4 picks a frame,
            // e.g. 0.6 gives index 2, and offsets change only when that index changes.
            mPropellarAnimationElapsed += timeDiff / PROPELLAR_LOOP_DURATION;
            mPropellarAnimationElapsed %= 1;

            int offsetIndex = (int) (mPropellarAnimationElapsed * 4f);
            if (mLatestOffsetIndex != offsetIndex) {
                mLatestOffsetIndex = offsetIndex;
                propellar1.setTextureOffset(TEXTURE_OFFSET_FRAMES[offsetIndex]);
                // The second blade runs half a loop behind: index 0 pairs with 2, while at 1 and 3
                // both blades show the middle frame.
                propellar2.setTextureOffset(TEXTURE_OFFSET_FRAMES[(offsetIndex + 2) % 4]);
            }
        }

    }

    private class Balloon extends SpriteBatch {

        /**
         * Drift per time unit; e.g. 2e-05 × 16 = 3.2e-04 GL units in one update.
         */
        private final float mSpeed = RANDOM.nextFloat(1.2e-05f, 3.5e-05f);
        private final Sprite mBalloon;

        public Balloon(float posX) {
            super(R.drawable.balloon);
            setPosition(new Vector2f(posX, 0f));
            setVisible(false);

            mBalloon = new Sprite();
            setNewBalloonPosition();
            add(mBalloon);
        }

        @Override
        public void onUpdate(long timeDiff) {
            if (!isVisible()) {
                return;
            }

            // After passing the layer width the batch restarts at minus that width, a cycle of
            // twice the width, and the balloon gets a fresh spot.
            if (mPosition.x > mLayerWidth) {
                setPosition(new Vector2f(-mLayerWidth, 0f));
                setNewBalloonPosition();

            } else {
                translate(new Vector2f(mSpeed * timeDiff, 0f));
            }
        }

        private void setNewBalloonPosition() {
            mBalloon.setPosition(new Vector2f(
                    RANDOM.nextFloat(-mHalfSkyWidth, mHalfSkyWidth),
                    RANDOM.nextFloat(-0.45f, 0.45f)));
        }
    }

    private class Clouds extends SpriteBatch {

        private final float mSpeed = RANDOM.nextFloat(1e-05f, 3e-05f);
        private final Sprite[] mCloudSprites;

        public Clouds(int drawable, float posX) {
            super(drawable);
            setPosition(new Vector2f(posX, 0f));
            setVisible(false);

            // Each batch draws its own sprite count, and every sprite gets its own random spot.
            int cloudCount = RANDOM.nextInt(1, 3);
            mCloudSprites = new Sprite[cloudCount];
            for (int i = 0; i < cloudCount; i++) {
                mCloudSprites[i] = new Sprite();
                setNewCloudPosition(mCloudSprites[i]);
                add(mCloudSprites[i]);
            }
        }

        @Override
        public void onUpdate(long timeDiff) {
            if (!isVisible()) {
                return;
            }

            // Wraps the same way as the balloons, scattering every cloud sprite again after each
            // wrap.
            if (mPosition.x > mLayerWidth) {
                setPosition(new Vector2f(-mLayerWidth, 0f));

                for (Sprite sprite : mCloudSprites) {
                    setNewCloudPosition(sprite);
                }

            } else {
                translate(new Vector2f(mSpeed * timeDiff, 0f));
            }
        }

        private void setNewCloudPosition(Sprite sprite) {
            sprite.setPosition(new Vector2f(
                    RANDOM.nextFloat(-mHalfSkyWidth, mHalfSkyWidth),
                    RANDOM.nextFloat(-0.45f, 0.45f)));
        }
    }
}

/*
 * Runs a live wallpaper whose renderer builds a layered steampunk scene: a background, many cogs,
 * spark emitters, pipes with a smoke leak and a handle, and a set of animals of which one at a
 * time is shown. The renderer creates the scene once the GL surface is ready and forwards launcher
 * offsets to it. Each swipe's offset change starts or boosts a background thread that pushes a
 * decaying multiplier to the spinnable cogs and to every spark system until it settles at 1 or -1.
 * The visible animal is swapped on screen-off broadcasts, and on pauses while the device is not
 * interactive, with at least ten seconds between swaps. The scene and the spin thread share the
 * spin state under the scene's lock.
 */
package com.velnenor.themes.steampunkanimal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.PowerManager;
import android.os.SystemClock;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.GLWallpaperService;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Sprite;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.GLWallpaperRenderer;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.Scene;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.ImageUtils;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Random;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.WPLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The main wallpaper service.
 */
public class MainService extends GLWallpaperService {

    /**
     * The depth layer of the background.
     */
    private static final int BACKGROUND_DEPTH_LAYER = 9;
    /**
     * The depth layer of the pipes.
     */
    private static final int PIPES_DEPTH_LAYER = 3;
    /**
     * The depth layer of the animals.
     */
    private static final int ANIMAL_DEPTH_LAYER = 4;
    /**
     * The depth layer of the blurred cog.
     */
    private static final int COG_BLUR_DEPTH_LAYER = 0;
    /**
     * The depth layer of cogs on layer 1 into the scene.
     */
    private static final int COG_DEPTH_LAYER_1 = 9;
    /**
     * The depth layer of cogs on layer 2 into the scene.
     */
    private static final int COG_DEPTH_LAYER_2 = 7;
    /**
     * The depth layer of cogs on layer 3 into the scene.
     */
    private static final int COG_DEPTH_LAYER_3 = 6;
    /**
     * The depth layer of cogs on layer 4 into the scene.
     */
    private static final int COG_DEPTH_LAYER_4 = 5;

    /**
     * The ids of the possible cog texture images.
     */
    private static final int[] COGS_RES_IDS = {
            R.drawable.cog1,
            R.drawable.cog2,
            R.drawable.cog3,
            R.drawable.cog4
    };


    /**
     * A new renderer is built for each request, carrying the preview flag through to the base
     * renderer.
     */
    @Override
    protected GLWallpaperRenderer getRenderer(boolean isPreview) {
        return new Renderer(this, isPreview);
    }


    private class Renderer extends GLWallpaperRenderer {

        private MainScene mScene;

        public Renderer(Context context, boolean isPreview) {
            super(context, isPreview);
            // Continuous mode redraws every frame, which the rotating cogs, sparks and animals
            // need to keep moving.
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }


        @Override
        protected int[] getWallpaperSize() {
            // The wallpaper size comes from the background drawable's dimensions, so the scene's
            // proportions follow that image.
            return ImageUtils.getSizeFrom(mContext, R.drawable.background);
        }


        @Override
        protected void onSurfaceReady() {
            // mScene stays null until this point, which is why onOffsetChanged checks it before
            // forwarding swipes.
            super.onSurfaceReady();

            mScene = new MainScene();
            setNewScene(mScene);
        }


        @Override
        public void onOffsetChanged(float xOffset) {
            super.onOffsetChanged(xOffset);

            // Offsets that arrive before the scene exists reach only the base class.
            if (mScene != null) {
                mScene.onSwipe(xOffset);
            }
        }


        private class MainScene extends Scene {

            /**
             * Minimum gap between animal swaps, in uptime milliseconds (ten seconds).
             */
            private static final long INTER_ANIMAL_UPDATE_MIN_DURATION = 10 * 1000;

            /**
             * Holds only the cogs added with spinnable set to true; the spin thread walks this
             * list on every frame, so the handle never speeds up.
             */
            private final List<Cog> mCogs = new ArrayList<Cog>();
            /**
             * Every spark system in the scene; setMultiplier sets all of their powers to the
             * current spin multiplier.
             */
            private final List<SparkSystem> mSparks = new ArrayList<SparkSystem>();

            /**
             * Null until the first swipe, so that swipe only records a baseline and spins nothing.
             */
            private Float mSwipeOffset;

            private final BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateAnimal();
                }
            };

            private AnimalWithExtras[] mAnimals;
            /**
             * Stays false until buildScene has filled mCogs and the animals, so earlier swipes are
             * ignored.
             */
            private boolean mIsSpinnable = false;
            /**
             * Null whenever no spin is running; it is set in updateCogSpeed and cleared in
             * updateMultiplier, both under the scene's lock.
             */
            private CogSpinThread mCogSpinThread;
            /**
             * Records whether the screen-off receiver is registered, so onPause only unregisters
             * it after a matching onResume.
             */
            private boolean mIsResumed = false;

            /**
             * -1 means no animal has been shown yet, so updateAnimal has nothing to hide.
             */
            private int mCurrentAnimalIndex = -1;
            private long mMillisOfLatestAnimalUpdate = 0;
            private final PowerManager mPowerManager = (PowerManager) getSystemService(
                    Context.POWER_SERVICE);


            @Override
            public void buildScene() {
                // Within a depth layer, later additions are drawn over earlier ones, so the order
                // of the calls below sets the stacking as well as the depth constants do.
                SpriteBatch background = new SpriteBatch(R.drawable.background);
                background.add(new Sprite());
                add(background, BACKGROUND_DEPTH_LAYER, false);

                // Add the cogs of layer 2.
                addCog(COGS_RES_IDS[0], new Vector2f(-0.3f, -0.21f), 0.7f,   0.0f, 0.5f, COG_DEPTH_LAYER_2,  0.01f, true);
                // addCog arguments are texture, centre position, scale, starting rotation in
                // degrees, alpha, depth layer, a signed rate value handed to Cog, and whether
                // swipes may change its speed.
                addCog(COGS_RES_IDS[0], new Vector2f(-0.18f, -0.34f),  0.5f, -15f,  0.5f, COG_DEPTH_LAYER_2, -0.01f, true);

                addCog(COGS_RES_IDS[1], new Vector2f(-0.32f, -0.35f), 0.3f,   0.0f, 0.4f, COG_DEPTH_LAYER_4, -0.008f, true);

                addCog(COGS_RES_IDS[2], new Vector2f(-0.16f, -0.23f), 0.1f,   0.0f, 0.4f, COG_DEPTH_LAYER_4, -0.015f, true);
                addCog(COGS_RES_IDS[0], new Vector2f(-0.2f, 0.15f),   0.5f,   0.0f, 0.5f, COG_DEPTH_LAYER_1,  0.01f, true);
                addCog(COGS_RES_IDS[0], new Vector2f(-0.18f, 0.28f),  0.4f,   0.0f, 0.5f, COG_DEPTH_LAYER_1, -0.01f, true);

                //Sparks left
                SparkSystem sparkEject = new SparkSystem(new Vector2f(-0.2f, 0.22f), 170, 15);
                // Each spark system goes into mSparks so the spin thread can drive its power, and
                // is added to the scene between the cogs that should draw below and above it.
                mSparks.add(sparkEject);
                sparkEject.addToScene(this, COG_DEPTH_LAYER_1);

                SparkSystem sparkEject2 = new SparkSystem(new Vector2f(-0.18f, 0.22f), -10, -15);
                mSparks.add(sparkEject2);
                sparkEject2.addToScene(this, COG_DEPTH_LAYER_1);

                addCog(COGS_RES_IDS[3], new Vector2f(-0.043f, 0.23f),  0.6f,   5.0f, 0.6f, COG_DEPTH_LAYER_1,  0.00505f, true);
                // This small cog shares the larger cog's position and rate value, so the two turn
                // in step as one stacked cog; the pairs at 187/198, 204/205 and 208/209 do the
                // same.
                addCog(COGS_RES_IDS[2], new Vector2f(-0.043f, 0.23f),  0.1f,   0f, 0.6f, COG_DEPTH_LAYER_1,  0.00505f, true);
                
                //Sparks top
                SparkSystem sparkEject3 = new SparkSystem(new Vector2f(-0.125f, 0.26f), -110, 15);
                mSparks.add(sparkEject3);
                sparkEject3.addToScene(this, COG_DEPTH_LAYER_1);

                SparkSystem sparkEject4 = new SparkSystem(new Vector2f(-0.12f, 0.268f), 75, -15);
                mSparks.add(sparkEject4);
                sparkEject4.addToScene(this, COG_DEPTH_LAYER_1);

                addCog(COGS_RES_IDS[0], new Vector2f(-0.35f, 0.2f), 0.4f,   0.0f, 0.5f, COG_DEPTH_LAYER_2, -0.015f, true);
                addCog(COGS_RES_IDS[2], new Vector2f(-0.3f, 0.03f), 0.3f,   0.0f, 0.3f, COG_DEPTH_LAYER_3, -0.008f, true);

                addCog(COGS_RES_IDS[3], new Vector2f(-0.45f, 0.04f), 0.4f,   0.0f, 0.3f, COG_DEPTH_LAYER_4, 0.02f, true);


                addCog(COGS_RES_IDS[0], new Vector2f(0.35f, -0.24f), 0.4f,   0.0f, 0.5f, COG_DEPTH_LAYER_1, 0.01f, true);

                addCog(COGS_RES_IDS[3], new Vector2f(0.244f, -0.14f), 0.6f,   5.0f, 0.4f, COG_DEPTH_LAYER_1, -0.00505f, true);

                //Sparks
                SparkSystem sparkEject5 = new SparkSystem(new Vector2f(0.3f, -0.2f), -120, 18);
                mSparks.add(sparkEject5);
                sparkEject5.addToScene(this, COG_DEPTH_LAYER_1);

                SparkSystem sparkEject6 = new SparkSystem(new Vector2f(0.3f, -0.2f), 40, -18);
                mSparks.add(sparkEject6);
                sparkEject6.addToScene(this, COG_DEPTH_LAYER_1);

                addCog(COGS_RES_IDS[2], new Vector2f(0.244f, -0.14f), 0.1f,   0.0f, 0.4f, COG_DEPTH_LAYER_1, -0.00505f, true);

                addCog(COGS_RES_IDS[3], new Vector2f(0.185f, -0.15f), 0.3f,   0.0f, 0.4f, COG_DEPTH_LAYER_1, 0.0018f, true);

                addCog(COGS_RES_IDS[1], new Vector2f(0.142f, -0.06f), 0.3f,   0.0f, 0.4f, COG_DEPTH_LAYER_1, 0.01f,true);

                addCog(COGS_RES_IDS[3], new Vector2f(0.14f, -0.25f),  0.5f,   0.0f, 0.4f, COG_DEPTH_LAYER_2, 0.01f, true);
                addCog(COGS_RES_IDS[2], new Vector2f(0.14f, -0.25f),  0.1f,   0.0f, 0.4f, COG_DEPTH_LAYER_2, 0.01f, true);

                addCog(COGS_RES_IDS[3], new Vector2f(0.07f, -0.35f),  0.35f,  0.0f, 0.4f, COG_DEPTH_LAYER_4, -0.015f, true);
                addCog(COGS_RES_IDS[3], new Vector2f(0.2f, 0.25f),    0.5f,   0.0f, 0.5f, COG_DEPTH_LAYER_4,  0.01f, true);
                addCog(COGS_RES_IDS[2], new Vector2f(0.2f, 0.25f),    0.1f,   0.0f, 0.5f, COG_DEPTH_LAYER_4,  0.01f, true);

                addCog(COGS_RES_IDS[3], new Vector2f(0.18f, 0.2f),    0.25f,  0.0f, 0.4f, COG_DEPTH_LAYER_4, -0.002f, true);
                addCog(COGS_RES_IDS[1], new Vector2f(0.125f, 0.152f),    0.2f,  0.0f, 0.5f, COG_DEPTH_LAYER_2,  0.01f, true);
                addCog(COGS_RES_IDS[0], new Vector2f(0.23f, 0.135f),  0.15f,  0.0f, 0.5f, COG_DEPTH_LAYER_2, -0.01f, true);

                addCog(COGS_RES_IDS[2], new Vector2f(0.31f, 0.148f),    0.35f,  0.0f, 0.5f, COG_DEPTH_LAYER_1, -0.01f, true);
                addCog(COGS_RES_IDS[1], new Vector2f(0.34f, 0.047f),   0.4f,  0.0f, 0.4f, COG_DEPTH_LAYER_1, 0.01f, true);

                //Sparks
                SparkSystem sparkEject9 = new SparkSystem(new Vector2f(0.325f, 0.1f), -170, 10);
                mSparks.add(sparkEject9);
                sparkEject9.addToScene(this, COG_DEPTH_LAYER_1);

                SparkSystem sparkEject10 = new SparkSystem(new Vector2f(0.325f, 0.1f), 10, -10);
                mSparks.add(sparkEject10);
                sparkEject10.addToScene(this, COG_DEPTH_LAYER_1);

                addCog(COGS_RES_IDS[0], new Vector2f(-0.1f, 0.44f),  0.4f, -5.0f, 0.3f, COG_DEPTH_LAYER_1,  0.02f, true);
                addCog(COGS_RES_IDS[2], new Vector2f(0.03f, 0.45f),  0.5f,  0.0f, 0.3f, COG_DEPTH_LAYER_1, -0.02f, true);

                // The two large blurred cogs sit on layer 0, set apart from the main cog layers.
                addCog(R.drawable.cog_blur, new Vector2f(0.7f, -0.4f),  3.0f,  10f, 0.4f, COG_BLUR_DEPTH_LAYER, 0.005f, true);
                addCog(R.drawable.cog_blur, new Vector2f(0.5f, 0.5f),  2.0f,  0.0f, 0.3f, COG_BLUR_DEPTH_LAYER, -0.005f, true);

                SpriteBatch pipes = new SpriteBatch(R.drawable.pipes);
                // The pipes drawing is raised to y 0.32; the smoke and the handle are placed near
                // that height on the same layer.
                pipes.setPosition(new Vector2f(0.00f, 0.32f));
                pipes.add(new Sprite());
                add(pipes, PIPES_DEPTH_LAYER, false);
                
                Smoke pipe_leak = new Smoke(new Vector2f(0.159f, 0.292f), -120, 0.0005f, 0.0001f, 5, 1000);
                pipe_leak.setScale(0.2f);
                add(pipe_leak, PIPES_DEPTH_LAYER , false);
                // The smoke is started only after it has been added to the scene.
                pipe_leak.start();

                // The handle is added after the pipes and the smoke in order to make sure it is on
                // top of them in the scene.
                addCog(R.drawable.handle, new Vector2f(0.2f, 0.3f),  0.75f,  0.0f, 1.0f, PIPES_DEPTH_LAYER, 0.006f, false);

                // Wallpaper size in GL units at the animal layer; the octopus takes index 0 as the
                // width its clouds and balloons wrap across.
                float[] wallpaperSizeGl = getWallpaperSizeGlAtLayerDepth(this, ANIMAL_DEPTH_LAYER);
                // Every animal is added to the scene here, and updateAnimal makes one of them
                // visible.
                mAnimals = new AnimalWithExtras[] {
                                new Cat(this, ANIMAL_DEPTH_LAYER),
                                new Elephant(this, ANIMAL_DEPTH_LAYER),
                                new Horse(this, ANIMAL_DEPTH_LAYER),
                                new Octopus(this, ANIMAL_DEPTH_LAYER, wallpaperSizeGl[0]),
                                new Owl(this, ANIMAL_DEPTH_LAYER)
                };
                // Shows the first animal before swipes are enabled.
                updateAnimal();

                // From now on swipes may spin the cogs.
                mIsSpinnable = true;
            }


            @Override
            public void onResume() {
                super.onResume();
                // Registered on every resume and paired with the unregister in onPause through
                // mIsResumed.
                mContext.registerReceiver(
                        mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
                mIsResumed = true;
            }


            @Override
            public void onPause() {
                super.onPause();
                // Android throws when unregistering a receiver that is not registered, so the flag
                // guards a pause with no matching resume.
                if (mIsResumed) {
                    unregisterReceiver(mScreenOffReceiver);
                }
                mIsResumed = false;

                // A pause while the device is not interactive also swaps the animal; if the
                // screen-off broadcast swaps it too, the ten-second gate in updateAnimal drops the
                // second swap.
                if (!mPowerManager.isInteractive()) {
                    updateAnimal();
                }
            }


            @Override
            public float getParallaxOffsetForLayer(float xOffset, int layerIndex) {
                // The animal layer moves at a fifth of the offset, e.g. 0.5 becomes 0.1; pipes and
                // background take the raw offset, and all other layers defer to the base class.
                switch (layerIndex) {
                    case ANIMAL_DEPTH_LAYER:
                        xOffset *= 0.2f;
                        break;

                    case PIPES_DEPTH_LAYER:
                    case BACKGROUND_DEPTH_LAYER:
                        break;

                    default:
                        xOffset = super.getParallaxOffsetForLayer(xOffset, layerIndex);
                        break;
                }
                return xOffset;
            }


            /**
             * This is supposed to be called by the renderer when the user has swiped
             * the wallpaper.
             *
             * @param xOffset The offset from the launcher.
             * */
            public void onSwipe(float xOffset) {
                if (!mIsSpinnable) {
                    return;
                }

                // The change between consecutive launcher offsets sets the spin boost, e.g. 0.25
                // followed by 0.30 gives a diff of 0.05.
                if (mSwipeOffset != null && mScene != null) {
                    float diff = xOffset - mSwipeOffset;

                    // Make the cogs rotate faster. The rate is determined by the swipe speed.
                    updateCogSpeed(diff);
                }

                // Stored after use so the next swipe measures from this one.
                mSwipeOffset = xOffset;
            }


            /**
             * Synchronized because it runs from the screen-off receiver as well as from buildScene
             * and onPause. It hides the current animal, records the time and makes a randomly
             * indexed animal visible; inside the ten-second window it does nothing.
             */
            private synchronized void updateAnimal() {
                long currentTime = SystemClock.uptimeMillis();
                if (currentTime - mMillisOfLatestAnimalUpdate >= INTER_ANIMAL_UPDATE_MIN_DURATION) {

                    if (mCurrentAnimalIndex != -1) {
                        mAnimals[mCurrentAnimalIndex].setVisible(false);
                    }
                    mMillisOfLatestAnimalUpdate = currentTime;
                    mCurrentAnimalIndex = new Random().nextInt(mAnimals.length);
                    mAnimals[mCurrentAnimalIndex].setVisible(true);
                }
            }


            /**
             * Every cog is added to the scene, but only spinnable ones are tracked in mCogs for
             * swipe boosts.
             */
            private void addCog(
                    int imageResourceId, Vector2f position, float scale, float rotationDegrees, float alpha,
                    int depthLayer, float multiplier, boolean spinnable) {
                Cog cog = new Cog(imageResourceId, position, scale, rotationDegrees, alpha, multiplier);
                if (spinnable) {
                    mCogs.add(cog);
                }
                add(cog, depthLayer, false);
            }


            /**
             * Shares the scene's lock with updateMultiplier, so a swipe either boosts the running
             * thread or, once that thread has cleared mCogSpinThread on finishing, starts a new
             * one; two spin threads never overlap.
             */
            private synchronized void updateCogSpeed(float diff) {
                if (mCogSpinThread == null) {
                    mCogSpinThread = new CogSpinThread(diff);
                    mCogSpinThread.start();
                } else {
                    mCogSpinThread.updateSpinMultiplier(diff);
                }
            }


            private class CogSpinThread extends Thread {

                /**
                 * Each frame keeps 99% of the multiplier; from 50 it takes about 389 frames,
                 * roughly three seconds at 8 ms per frame, to decay to 1.
                 */
                private static final float MULTIPLIER_DECELERATION = 0.99f;
                /**
                 * Integer division gives 8 ms per frame, about 125 updates per second.
                 */
                private static final long FRAME_DURATION = 1000 / 120;

                /**
                 * Starts at 1, so a constructor diff inside ±1 leaves 1, and the first frame
                 * clamps it and ends the thread.
                 */
                private float mMultiplier = 1f;


                public CogSpinThread(float diff) {
                    updateSpinMultiplier(diff);
                }


                public void updateSpinMultiplier(float diff) {

                    // Scales a swipe diff to a multiplier, e.g. 0.05 becomes 50. Values between -1
                    // and 1 are ignored. A positive value replaces the current one only if larger,
                    // and any current negative counts as smaller, so a swipe the other way
                    // reverses the spin at once while a slower swipe the same way is ignored.
                    float multiplier = diff * 1000;

                    if (multiplier > 1f) {
                        if (multiplier > mMultiplier) {
                            setMultiplier(multiplier);
                        }
                    } else if (multiplier < -1f) {
                        if (multiplier < mMultiplier) {
                            setMultiplier(multiplier);
                        }
                    }
                }


                @Override
                public void run() {
                    long currentFrameStartMillis;

                    // Each pass decays the multiplier, applies it to every tracked cog and waits
                    // out the frame. The pass that clamps it to ±1 still applies that final value
                    // before the loop breaks.
                    do {
                        currentFrameStartMillis = System.currentTimeMillis();

                        boolean needMoreIterations = updateMultiplier();

                        // Spin the cogs at the rate of the multiplier.
                        for (Cog cog : mCogs) {
                            cog.setSpeedMultiplier(mMultiplier);
                        }

                        maintainFrameRate(currentFrameStartMillis);

                        if (!needMoreIterations) {
                            // Terminate the thread, the multiplier has now reached 1 or -1.
                            break;
                        }
                    } while (true);
                }


                private boolean updateMultiplier() {
                    synchronized (MainScene.this) {
                        boolean updatesNeeded = true;
                        // For example 1.005 × 0.99 = 0.99495 falls below 1, so it is clamped to 1
                        // and the thread stops; a negative spin likewise ends at -1, so the cogs
                        // rest in the direction of the last boost.
                        float multiplier = mMultiplier * MULTIPLIER_DECELERATION;

                        if (multiplier <= 0) {
                            if (multiplier > -1f) {
                                multiplier = -1f;
                                updatesNeeded = false;
                            }

                        } else if (multiplier < 1f) {
                            multiplier = 1f;
                            updatesNeeded = false;
                        }

                        setMultiplier(multiplier);

                        if (!updatesNeeded) {
                            // Cleared inside the lock so the next swipe starts a fresh thread
                            // instead of boosting one that is about to exit.
                            mCogSpinThread = null;
                        }
                        return updatesNeeded;
                    }
                }


                private void setMultiplier(float multiplier) {
                    // Runs from the swipe path and from the spin thread, and sets every spark
                    // system's power to the same multiplier as the cogs.
                    mMultiplier = multiplier;

                    for (SparkSystem spark : mSparks) {
                        spark.setSparkPower(multiplier);
                    }
                }


                /**
                 * Tries to maintain a steady framerate and prevents it from wildly fluctuate.
                 *
                 * @param currentFrameStartMillis The start time of the current frame in millis.
                 */
                private void maintainFrameRate(long currentFrameStartMillis) {
                    // For example, if a frame started at t and the work finished at t + 3, this
                    // sleeps 5 ms; a frame that took 8 ms or more gets no sleep, and an interrupt
                    // is only logged before the loop goes on.
                    long millisWaitToMaintainFramerate =
                            currentFrameStartMillis + FRAME_DURATION - System.currentTimeMillis();
                    if (millisWaitToMaintainFramerate > 0) {
                        try {
                            Thread.sleep(millisWaitToMaintainFramerate);
                        } catch (InterruptedException e) {
                            WPLog.e("Failed to maintain update frame rate.", e);
                        }
                    }
                }
            }
        }
    }
}

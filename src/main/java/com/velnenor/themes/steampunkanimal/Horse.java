package com.velnenor.themes.steampunkanimal;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.Scene;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

public class Horse extends AnimalWithExtras {

    private long mMillisToNextExhale = 0;
    private Exhale mExhale;
    private static final long EXHALE_DURATION = 500; // milliseconds
    private static final long INTER_EXHALE_DURATION = 4000; // milliseconds

    /**
     * Constructor.
     * Creates an AnimalWithExtras and a exhale sprite.
     *
     * @param scene to add sprites to.
     * @param depthLayer of the scene to add sprites to.
     */
    public Horse(Scene scene, int depthLayer) {
        super(R.drawable.horse, scene, depthLayer);
        mExhale = new Exhale();
        mExhale.setVisible(false);
        scene.add(mExhale, depthLayer, false);
    }

    /**
     * Sets the horse, its dust and smoke to be visible.
     *
     * @param visible true or false
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        mExhale.setVisible(visible);
        if (visible) {
            mExhale.start();
        } else {
            mExhale.stop();
        }
    }

    /**
     * Small smoke sprite that emerges from horses nose
     */
    private class Exhale extends Smoke {

        public Exhale() {
            super(new Vector2f(-0.14f, 0.052f), 130.0f, 0.000075f, 0.00001f, 7.0f, 3000);
            scale(0.5f);
            setColor(new float[] {0.835f, 0.804f, 0.749f, 1.0f});
        }

        /**
         * Updates the smoke and starts or stops it according to the exhale cycle.
         *
         * @param millisSinceLastUpdate Time since last update in milliseconds.
         */
        @Override
        public void onUpdate(long millisSinceLastUpdate) {
            super.onUpdate(millisSinceLastUpdate);
            mMillisToNextExhale -= millisSinceLastUpdate;

            if (mMillisToNextExhale < 0) {
                mMillisToNextExhale = INTER_EXHALE_DURATION + EXHALE_DURATION;
                start();
            } else if (mMillisToNextExhale < INTER_EXHALE_DURATION){
                stop();
            }
        }
    }
}

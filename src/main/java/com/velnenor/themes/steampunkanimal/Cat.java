package com.velnenor.themes.steampunkanimal;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.Scene;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

public class Cat extends AnimalWithExtras {
    private Smoke mPipeSmoke = new Smoke(new Vector2f(-0.152f, 0.017f), -90.0f, 0.00005f, 0.00001f, 1.0f, 5000);

    /**
     * Constructor.
     * Creates an AnimalWithExtras and smoke sprite.
     *
     * @param scene to add sprites to.
     * @param depthLayer of the scene to add sprites to.
     */
    public Cat(Scene scene, int depthLayer) {
        super(R.drawable.cat, scene, depthLayer);
        mPipeSmoke.setVisible(false);
        scene.add(mPipeSmoke, depthLayer, false);
    }

    /**
     * Sets the cat, its dust and smoke to be visible.
     *
     * @param visible true or false
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        mPipeSmoke.setVisible(visible);
        if (visible) {
            mPipeSmoke.start();
        } else {
            mPipeSmoke.stop();
        }
    }
}

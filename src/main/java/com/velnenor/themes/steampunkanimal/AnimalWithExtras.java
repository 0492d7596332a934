package com.velnenor.themes.steampunkanimal;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Sprite;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.Scene;

/**
 * Base class for a animal in the scene with dust.
 */
public abstract class AnimalWithExtras {
    protected final SpriteBatch mAnimal;
    protected final SpriteBatch mDust;

    /**
     * Constructor
     * Creates animal and dust sprite with initial values and adds them to the scene, aligned with
     * camera.
     *
     * @param resourceId of animal bmp resource
     * @param scene to add sprites to
     * @param depthLayer of the scene to add sprites to.
     */
    public AnimalWithExtras(int resourceId, Scene scene, int depthLayer) {
        mAnimal = new SpriteBatch(resourceId);
        mAnimal.add(new Sprite());
        mAnimal.setVisible(false);

        mDust = new SpriteBatch(R.drawable.dust);
        mDust.add(new Sprite());
        mDust.setVisible(false);

        scene.add(mAnimal, depthLayer, true);
        scene.add(mDust, depthLayer, true);
    }

    /**
     * Sets the animal and dust sprites to visible or invisible
     *
     * @param visible true or false.
     */
    public void setVisible(boolean visible) {
        mAnimal.setVisible(visible);
        mDust.setVisible(visible);
    }
}

package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj;

import java.util.Map;

/**
 * Interface for listening to completed material loading. Use this to create an object whose methods
 * are called when the associated loader object finishes doing its thing in the background.
 */
public interface MaterialLoadedListener {
    void onMaterialLoaded(Map<String, Material> materials);
}

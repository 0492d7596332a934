package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics;

/**
 * Listener for click events.
 */
public interface OnClickListener {

    void onClick(Object object);
}

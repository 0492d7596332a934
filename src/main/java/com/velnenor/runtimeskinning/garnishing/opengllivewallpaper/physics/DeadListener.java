package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics;

/**
 * Listener that notifies when an object is dead.
 */
public interface DeadListener {
    /**
     * Called when the state of the objet has switched to "dead".
     *
     * @param updatable
     *         the object that died.
     */
    void onDead(Updatable updatable);
}

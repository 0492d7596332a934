package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics;

/**
 * Interface to implement on classes which are registered to update thread.
 */
public interface Updatable {
    /**
     * Called when the updated thread is ready to send a update.
     *
     * @param timeSinceLastUpdateMiliseconds
     *         the time that has past since the last update.
     */
    void onUpdate(long timeSinceLastUpdateMiliseconds);
}

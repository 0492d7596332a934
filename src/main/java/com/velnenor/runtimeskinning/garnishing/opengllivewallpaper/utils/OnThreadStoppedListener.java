package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils;

/**
 * Listener interface for thread stopped events.
 */
public interface OnThreadStoppedListener {

    /**
     * Called when the thread stopped.
     *
     * @param thread thread that has been stopped.
     */
    void onThreadStopped(Thread thread);
}

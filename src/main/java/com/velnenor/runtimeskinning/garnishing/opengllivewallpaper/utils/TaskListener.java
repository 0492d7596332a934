package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils;

/**
 * A task listener used to notify when the task is complete.
 */
public interface TaskListener {

    /**
     * Callback method to be called when a task is done.
     */
    void onTaskCompleted();
}

/*
 * Result of one loading step; FrameBufferQuad keeps calling until it gets DONE.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene;

public enum LoadStatus {
    MORE_TO_LOAD, BACKGROUND_LOADING, DONE, UNABLE_TO_LOAD
}

/*
 * A unit of incremental loading, advanced one step per continueLoad call.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene;

public interface LoadJob {
    LoadStatus continueLoad();
}

/*
 * Callbacks an extension receives from its scene: resume and pause, and each transform node added
 * to or removed from it.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.extensions;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.TransformNode;

public interface SceneExtension {
    public void onResume();

    public void onPause();

    public void onNodeAdded(TransformNode newChild);

    public void onNodeRemoved(TransformNode child);
}

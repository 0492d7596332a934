/*
 * Scene base that forwards lifecycle and node-membership events to its registered extensions.
 * Resume and pause reach each extension after the scene's own handling, and each added or removed
 * node is announced after the base scene has processed it. Nodes added before an extension is
 * registered are never replayed to it, so register extensions before populating the scene.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.extensions;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.Scene;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.TransformNode;

import java.util.ArrayList;
import java.util.List;

public abstract class ExtensionScene extends Scene {

    private final List<SceneExtension> mExtensions = new ArrayList<SceneExtension>();

    public ExtensionScene() {
        super();
    }

    /**
     * Duplicates are not filtered; an extension registered twice receives every event twice.
     */
    public void addSensor(SceneExtension sensor) {
        mExtensions.add(sensor);
    }

    @Override
    public void onResume() {
        super.onResume();
        for (SceneExtension sensor : mExtensions) {
            sensor.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (SceneExtension sensor : mExtensions) {
            sensor.onPause();
        }
    }

    @Override
    public void add(TransformNode node, int depthLayer, boolean addToBottomOfLayer) {
        super.add(node, depthLayer, addToBottomOfLayer);
        for (SceneExtension extension : mExtensions) {
            extension.onNodeAdded(node);
        }
    }

    @Override
    public void remove(TransformNode node) {
        super.remove(node);
        for (SceneExtension extension : mExtensions) {
            extension.onNodeRemoved(node);
        }
    }

}

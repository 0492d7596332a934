/*
 * Adapts a TransformNode to LoadJob by passing each continueLoad step to the node and returning
 * its status unchanged.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene;

public class LoadNodeJob implements LoadJob {

    private final TransformNode mNode;

    public LoadNodeJob(TransformNode node) {
        mNode = node;
    }

    @Override
    public LoadStatus continueLoad() {
        return mNode.continueLoad();
    }
}

/*
 * Describes, in final fields, an add or remove of one node on a depth layer; the two-argument
 * constructor leaves addToBottomOfLayer false.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene;

public class DepthLayerChange {

    public static final int TYPE_ADD = 1;
    public static final int TYPE_REMOVE = 2;

    public final int changeType;
    public final TransformNode node;
    /**
     * Only meaningful for TYPE_ADD; it is stored for removals but serves no purpose there.
     */
    public final boolean addToBottomOfLayer;

    public DepthLayerChange(int changeType, TransformNode node) {
        this(changeType, node, false);
    }

    public DepthLayerChange(int changeType, TransformNode node, boolean addToBottomOfLayer) {
        this.changeType = changeType;
        this.node = node;
        this.addToBottomOfLayer = addToBottomOfLayer;
    }

}

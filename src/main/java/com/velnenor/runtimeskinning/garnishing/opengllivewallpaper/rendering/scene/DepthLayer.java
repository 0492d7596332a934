/*
 * Holds an ordered list of nodes that share one horizontal parallax offset. Render, update and
 * input calls are passed on to the nodes. List order is drawing order, so later nodes are drawn on
 * top and receive input first. Nodes with parallax enabled are drawn with the view matrix
 * translated by the offset, and input positions given to them are shifted back by the same amount
 * so hits line up with what is drawn.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene;

import android.opengl.Matrix;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.GLTouchEvent;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

import java.util.ArrayList;
import java.util.List;

public class DepthLayer extends ArrayList<TransformNode> {

    private float mParallaxOffset;
    /**
     * A scratch matrix reused on every render to build the translation; each call returns a new
     * product array.
     */
    private float[] mTransformMatrix = new float[16];

    public DepthLayer() {
        super();
    }

    /**
     * Copies the node references and the offset, not the nodes themselves.
     */
    public DepthLayer(DepthLayer nodeList) {
        super(nodeList);
        setParallaxOffset(nodeList.mParallaxOffset);
    }

    public void applyBatchChanges() {
        for (TransformNode node : this) {
            node.applyChanges();
        }
    }

    public void setParallaxOffset(float offsetX) {
        mParallaxOffset = offsetX;
    }

    public void render(float[] viewMatrix, float[] projectionMatrix) {
        // Computed once per frame and shared by every node with parallax enabled.
        float[] parallaxViewMatrix = multiplyParallaxOffsetM(viewMatrix);

        // Iterate over a copy so nodes may change the layer while rendering
        List<TransformNode> copyList = new ArrayList<>(this);
        for (TransformNode node : copyList) {
            if (node.isVisible()) {
                node.render(node.isParallaxEnabled() ? parallaxViewMatrix : viewMatrix, projectionMatrix);
            }
        }
    }

    public void onUpdate(long timeSinceLastUpdate) {
        for (TransformNode node : this) {
            node.onUpdate(timeSinceLastUpdate);
        }
    }

    public Geometry onTouchEvent(GLTouchEvent event) {
        // The offset is undone once up front; with an offset of 50, a touch at x 300 reaches
        // parallax nodes at x 250.
        Vector2f pos = subtractParallaxOffset2V(event.touchPoint);

        // Topmost nodes get the event first
        for (int i = size() - 1; i > -1; i--) {
            TransformNode node = get(i);
            if (node.isVisible()) {
                Geometry touchedGeometry = node.onTouchEvent(node.isParallaxEnabled() ? pos : event.touchPoint);
                // The first visible node that reports a hit gets the event, and nodes below it do
                // not see it.
                if (touchedGeometry != null) {
                    return touchedGeometry;
                }
            }
        }

        return null;
    }

    public boolean onClick(Vector2f position) {
        Vector2f pos = subtractParallaxOffset2V(position);
        // Uses the same top-first order as touches and stops at the first node that handles the
        // click.
        for (int i = size() - 1; i > -1; i--) {
            TransformNode node = get(i);
            if (node.isVisible() && node.onClick(node.isParallaxEnabled() ? pos : position)) {
                return true;
            }
        }
        return false;
    }

    public Vector2f subtractParallaxOffset2V(Vector2f vec) {
        // Only x is shifted because the parallax translation moves nothing vertically.
        return new Vector2f(vec.x - mParallaxOffset, vec.y);
    }

    private float[] multiplyParallaxOffsetM(float[] matrix) {
        Matrix.setIdentityM(mTransformMatrix, 0);
        Matrix.translateM(mTransformMatrix, 0, mParallaxOffset, 0, 0);
        float[] mvpMatrix = new float[16];
        // The translation is the right-hand factor, so it moves the node's coordinates before the
        // view matrix is applied.
        Matrix.multiplyMM(mvpMatrix, 0, matrix, 0, mTransformMatrix, 0);
        return mvpMatrix;
    }
}

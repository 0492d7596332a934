package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene;

import android.view.MotionEvent;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.ISpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.TextureManager;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.GLTouchEvent;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.Updatable;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.UpdateThread;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.OnThreadStoppedListener;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.WPLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class Scene implements Updatable {

    /**
     * Maximum time to spend loading per call. If an item has not been
     * loaded within this time frame it will continue in the next frame.
     */
    private static final long MAX_LOAD_DURATION = 16;

    public static final int MAX_DEPTH = 9;
    public static final int DEFAULT_DEPTH = 5;

    private UpdateThread mUpdateThread = new UpdateThread();
    private DepthLayer[] mSceneDepthLayers = new DepthLayer[MAX_DEPTH + 1];
    private final Map<Integer, LinkedBlockingDeque<DepthLayerChange>>
            mDepthLayerChangesBuffer = new HashMap<>();
    // Loading
    private final Queue<LoadJob> mJobsToLoad = new ConcurrentLinkedQueue<>();
    private Geometry mTouchedGeometry;
    private float mParallaxOffsetBase;
    private int mWallpaperHeight;
    private boolean mIsKilled = false;

    public Scene() {
        for (int i = 0; i < mSceneDepthLayers.length; ++i) {
            mSceneDepthLayers[i] = new DepthLayer();
            mDepthLayerChangesBuffer.put(i, new LinkedBlockingDeque<DepthLayerChange>());
        }
        mUpdateThread.addUpdatable(this);
    }

    /**
     * Sets the height of the whole scene by the actual height of the wallpaper. This is for
     * e.g. sprite batches which calculate the height of the sprite relative to the scene
     * and not their own buffer.
     * @param height Height in px.
     */
    public void setSceneHeight(int height) {
        mWallpaperHeight = height;
    }

    /**
     * Loads all jobs in '{@link #mJobsToLoad}'. Will stop loading when {@link #MAX_LOAD_DURATION}
     * passes to avoid lengthy blocking calls to the GPU. When it encounters a job returning
     * {@link LoadStatus#BACKGROUND_LOADING} it will update all active textures and then move
     * to the next job in '{@link #mJobsToLoad}'.
     *
     * @return true if the scene is fully loaded, false if not.
     */
    public boolean continueLoad() {
        long startTime = System.currentTimeMillis();
        while (!mJobsToLoad.isEmpty()) {
            LoadStatus status = mJobsToLoad.peek().continueLoad();
            switch (status) {
                case DONE:
                    // A job is finished. Remove it to avoid 'continueLoad()' being called one
                    // more time than necessary.
                    mJobsToLoad.remove();
                    break;
                case BACKGROUND_LOADING:
                    TextureManager.getInstance().updateTextures();
                    // Move job to end of queue to continue loading the other items.
                    mJobsToLoad.add(mJobsToLoad.poll());
                    break;
                case UNABLE_TO_LOAD:
                    // Dropped, so the jobs after it still load.
                    mJobsToLoad.remove();
                    break;
                default:
                    break;
            }

            long duration = System.currentTimeMillis() - startTime;
            if (duration >= MAX_LOAD_DURATION) {
                break;
            }
        }
        return mJobsToLoad.isEmpty();
    }

    public void onResume() {
        mUpdateThread.resume();
    }

    public void onPause() {
        mUpdateThread.pause();
    }

    @Override
    public void onUpdate(long dt) {
        for (DepthLayer layer : mSceneDepthLayers) {
            layer.onUpdate(dt);
        }

        applyChanges();
    }

    public void onRender(float[] viewMatrix, float[] projectionMatrix) {

        continueLoad();

        for (int i = MAX_DEPTH; i >= 0; --i) {
            mSceneDepthLayers[i].render(viewMatrix, projectionMatrix);
        }
    }

    public void kill() {
        mIsKilled = true;
        onPause();
        mUpdateThread.kill(new OnThreadStoppedListener() {
            @Override
            public void onThreadStopped(Thread thread) {
                mUpdateThread = null;
                clear();
            }
        });
    }

    public void add(TransformNode node) {
        add(node, DEFAULT_DEPTH, false);
    }

    public void add(TransformNode node, int layer, boolean addToBottom) {
        if (!mIsKilled) {
            if (node instanceof ISpriteBatch) {
                ((ISpriteBatch) node).setMasterHeight(mWallpaperHeight);
            }
            // Ensure node applies all changes made before it is added.
            node.applyChanges();
            addLoadJob(new LoadNodeJob(node));
            addToDepthLayer(node, layer, addToBottom);
        }
    }

    public void addUpdatable(Updatable u) {
        if (!mIsKilled) {
            mUpdateThread.addUpdatable(u);
        }
    }

    public void remove(TransformNode node) {
        if (!mIsKilled) {
            removeFromDepthLayer(node);
        }
    }

    public void removeUpdatable(Updatable u) {
        if (!mIsKilled) {
            mUpdateThread.removeUpdatable(u);
        }
    }

    public void clear() {
        for (int i = 0; i <= MAX_DEPTH; ++i) {
            mDepthLayerChangesBuffer.get(i).clear();
            mSceneDepthLayers[i].clear();
        }
    }

    public void setUpdateThreadEnabled(boolean isEnabled) {
        mUpdateThread.setEnabled(isEnabled);
    }

    public synchronized void applyChanges() {

        for (int i = 0; i <= MAX_DEPTH; ++i) {
            // Apply all changes in the layer itself explicitly.
            mSceneDepthLayers[i].applyBatchChanges();
            DepthLayer layer;
            LinkedBlockingDeque<DepthLayerChange> changes = mDepthLayerChangesBuffer.get(i);
            if (!changes.isEmpty()) {
                // Clone current setup of layer, apply all changes to the clone and then
                // swap it in.
                layer = new DepthLayer(mSceneDepthLayers[i]);
                while (!changes.isEmpty()) {
                    DepthLayerChange change = null;
                    try {
                        change = changes.take();
                    } catch (InterruptedException exception) {
                        WPLog.e("Failed to take first element from queue.", exception);
                    }
                    if (change == null) {
                        continue;
                    }
                    if (change.changeType == DepthLayerChange.TYPE_ADD) {
                        if (change.addToBottomOfLayer) {
                            // Allow a node to be added at the bottom of a given depth layer.
                            layer.add(0, change.node);
                        } else {
                            layer.add(change.node);
                        }
                    } else {
                        layer.remove(change.node);
                    }
                }
            } else {
                continue;
            }
            mSceneDepthLayers[i] = layer;
        }
    }

    public synchronized void onParallaxOffsetChanged(float parallaxOffset) {
        mParallaxOffsetBase = parallaxOffset;

        for (int i = 0; i <= MAX_DEPTH; ++i) {
            float layerOffset = getParallaxOffsetForLayer(mParallaxOffsetBase, i);
            mSceneDepthLayers[i].setParallaxOffset(layerOffset);
        }
    }

    public boolean onTouchEvent(GLTouchEvent e) {
        Geometry touchedGeometry = null;
        boolean retVal = false;
        for (int i = 0; i < mSceneDepthLayers.length; ++i) {
            touchedGeometry = mSceneDepthLayers[i].onTouchEvent(e);
            if (touchedGeometry != null) {
                // Don't traverse the rest of the depth layers if we already got a geometry.
                break;
            }
        }
        switch(e.action) {
            case MotionEvent.ACTION_DOWN:
                mTouchedGeometry = touchedGeometry;
                break;
            case MotionEvent.ACTION_UP:
                mTouchedGeometry = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchedGeometry != mTouchedGeometry) {
                    if (mTouchedGeometry != null) {
                        // Treat it as an up event.
                        mTouchedGeometry.getOnTouchListener().onTouch(
                                mTouchedGeometry, new GLTouchEvent(e.touchPoint,
                                MotionEvent.ACTION_UP));
                    }
                    // Store reference to new touched object for next event.
                    mTouchedGeometry = touchedGeometry;
                    if (touchedGeometry != null) {
                        // Treat it as a down event.
                        touchedGeometry.getOnTouchListener().onTouch(touchedGeometry,
                                new GLTouchEvent(e.touchPoint, MotionEvent.ACTION_DOWN));
                    }
                }
                break;
        }
        /**
         * We still need to forward the event so the pressed geometry can still get the final
         * gl event even if the pointer is outside its bounds.
         */
        if (touchedGeometry != null) {
            //Treat event as "accepted" if the touchListener says so.
            retVal = touchedGeometry.getOnTouchListener().onTouch(touchedGeometry, e);
        }
        return retVal;
    }

    public void onClickEvent(Vector2f glTouchCoords) {
        for (int i = 0; i < mSceneDepthLayers.length; ++i) {
            if (mSceneDepthLayers[i].onClick(glTouchCoords)) {
                // No need to traverse next depth layer if we already got a geometry.
                break;
            }
        }
    }

    /**
     * Called when the scene has become active.
     */
    public void onActive() {
    }

    /**
     * Moves a node to another depth layer.
     *
     * @param node     - The node that should be moved.
     * @param newLayer - The new layer.
     */
    public void moveToDepthLayer(TransformNode node, int newLayer) {
        // Move add and remove operation to depth layer buffers.
        removeFromDepthLayer(node);
        addToDepthLayer(node, newLayer, false);
    }

    /**
     * Gets the parallax offset for a given layer.
     *
     * @param baseOffset Value describing the offset to apply to all layers.
     * @param layer      The layer for which to calculate the parallax for.
     * @return The parallax offset for the given layer.
     */
    public float getParallaxOffsetForLayer(float baseOffset, int layer) {
        return (2 - (float) layer / (float) DEFAULT_DEPTH) * baseOffset;
    }

    /**
     * Adds a load job that will be processed by {@link #continueLoad()}.
     * @param job Job that loads GL resources.
     */
    public void addLoadJob(LoadJob job){
        mJobsToLoad.add(job);
    }

    private void addToDepthLayer(TransformNode node, int layer, boolean addToBottom) {
        mDepthLayerChangesBuffer.get(layer).add(
                new DepthLayerChange(DepthLayerChange.TYPE_ADD, node, addToBottom));
    }

    private void removeFromDepthLayer(TransformNode node) {
        int layerIndex = getDepthLayerIndex(node);
        if (layerIndex != -1) {
            mDepthLayerChangesBuffer.get(layerIndex).add(
                    new DepthLayerChange(DepthLayerChange.TYPE_REMOVE, node));
        }
    }

    private int getDepthLayerIndex(TransformNode n) {
        // A node whose add is still pending is in the layer it is added to.
        for (int i = 0; i < mSceneDepthLayers.length; ++i) {
            for (DepthLayerChange change : mDepthLayerChangesBuffer.get(i)) {
                if (change.changeType == DepthLayerChange.TYPE_ADD && change.node.equals(n)) {
                    return i;
                }
            }
        }
        for (int i = 0; i < mSceneDepthLayers.length; ++i) {
            for (TransformNode node : mSceneDepthLayers[i]) {
                if (node.equals(n)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds the content of the scene.
     */
    public abstract void buildScene();

}

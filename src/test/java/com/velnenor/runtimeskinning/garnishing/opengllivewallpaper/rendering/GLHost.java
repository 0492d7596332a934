package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering;

import android.opengl.GLSurfaceView;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.Scene;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.TransformNode;

import org.robolectric.RuntimeEnvironment;

/**
 * The test's part as the GL surface and its thread for the engine's renderers: it keeps the render
 * mode and makes the GL thread's surface calls.
 */
public class GLHost implements RenderSurface {

    public int renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;

    public static <R extends GLWallpaperRenderer> R start(R renderer) {
        renderer.setRenderSurface(new GLHost());
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 540, 960);
        // The first sync fills the depth layers, the second the batches in them.
        renderer.syncChanges();
        renderer.syncChanges();
        return renderer;
    }

    /** A scene of the given nodes, added in order to the default depth layer. */
    public static Scene scene(TransformNode... nodes) {
        return new Scene() {
            @Override
            public void buildScene() {
                for (TransformNode node : nodes) {
                    add(node);
                }
            }
        };
    }

    @Override
    public int getRenderMode() {
        return renderMode;
    }

    @Override
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Override
    public void requestRender() {
    }

    /**
     * A renderer that shows the scene it is given, as a wallpaper's would.
     */
    public static class SceneRenderer extends GLWallpaperRenderer {

        public Scene scene;

        public SceneRenderer() {
            super(RuntimeEnvironment.getApplication(), false);
        }

        public SceneRenderer(Scene scene) {
            this();
            this.scene = scene;
        }

        @Override
        protected void onSurfaceReady() {
            setNewScene(scene);
        }
    }
}

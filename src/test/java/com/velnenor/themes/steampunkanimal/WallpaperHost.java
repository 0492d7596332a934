package com.velnenor.themes.steampunkanimal;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.GLWallpaperRenderer;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.DepthLayer;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.Scene;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.TransformNode;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * The test's part as Android's wallpaper system and as the GL thread: creates MainService and its
 * engine, attaches the engine as the system would, and makes the GL thread's calls on the renderer
 * that the engine's view was given.
 */
class WallpaperHost {

    final MainService service;
    final WallpaperService.Engine engine;
    final GLSurfaceView view;
    final GLWallpaperRenderer renderer;

    WallpaperHost() throws ClassNotFoundException {
        service = Robolectric.setupService(MainService.class);
        engine = service.onCreateEngine();
        Object attachment = ReflectionHelpers.callConstructor(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(attachment, "mIsPreview", false);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", attachment);
        engine.onCreate(engine.getSurfaceHolder());
        view = ReflectionHelpers.getField(engine, "mGlSurfaceView");
        renderer = ReflectionHelpers.getField(view, "mRenderer");
    }

    /** The GL thread's surface calls: the scene is built and loaded, then a frame is drawn. */
    WallpaperHost surface(int width, int height) {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
        renderer.onDrawFrame(null);
        return this;
    }

    Scene scene() {
        return ReflectionHelpers.getField(renderer, "mActiveScene");
    }

    @SuppressWarnings("unchecked")
    <T> T field(String name) {
        return (T) ReflectionHelpers.getField(scene(), name);
    }

    DepthLayer layer(int index) {
        return ((DepthLayer[]) ReflectionHelpers.getField(scene(), "mSceneDepthLayers"))[index];
    }

    List<TransformNode> nodes() {
        List<TransformNode> nodes = new ArrayList<>();
        for (int i = 0; i <= Scene.MAX_DEPTH; i++) {
            nodes.addAll(layer(i));
        }
        return nodes;
    }

    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }
}

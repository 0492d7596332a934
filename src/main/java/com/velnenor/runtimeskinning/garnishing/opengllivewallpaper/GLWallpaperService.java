/*
 * Runs an OpenGL ES live wallpaper. When the service is created it records the first launch and
 * any version change in preferences. Each engine it hands out wraps a GLSurfaceView whose renderer
 * a subclass supplies. Engine callbacks pass through that view to the renderer: visibility resumes
 * or pauses rendering, touches and tap commands become touch and click events, and page offsets
 * become one horizontal offset. The view draws onto the engine's wallpaper surface and is torn
 * down with the engine.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.TextureManager;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.GLWallpaperRenderer;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.RenderSurface;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.PreferenceUtils;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.WPLog;

/**
 * The main service, starting point of the OpenGL Wallpaper.
 */
public abstract class GLWallpaperService extends WallpaperService {

    @Override
    public void onCreate() {
        super.onCreate();

        // First-launch handling runs before the version check, so a fresh install gets
        // onFirstLaunch before any onUpgrade.
        checkFirstLaunch();
        checkVersion();
    }

    @Override
    public Engine onCreateEngine() {
        return new GLEngine();
    }

    protected void onFirstLaunch() {
        // subclasses can override this method
    }

    protected void onUpgrade(int versionCode) {
        // subclasses can override this method
    }

    /**
     * Called from each engine's surface view constructor, so every engine gets its own renderer;
     * isPreview lets a subclass choose differently for the preview.
     */
    protected abstract GLWallpaperRenderer getRenderer(boolean isPreview);


    private void checkFirstLaunch() {
        long installTime = PreferenceUtils.getLong(this, "installTime", 0);
        // A stored 0 means no install time was saved yet, so onFirstLaunch runs only while no
        // nonzero time is stored.
        if (installTime == 0) {
            PreferenceUtils.putLong(this, "installTime", System.currentTimeMillis());
            onFirstLaunch();
        }
    }

    private void checkVersion() {
        try {
            int latestVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // An unset stored version reads as 1. An app with versionCode 1 therefore skips this
            // branch on its first start. With versionCode 5 the test is 1 != 5, so the cache is
            // cleared, 5 is stored and onUpgrade(5) runs.
            int currentVersion = PreferenceUtils.getInt(this, "latestVersion", 1);
            if (currentVersion != latestVersionCode) {
                // new version is different

                // clear the texture cache
                TextureManager.clearCache(this);

                PreferenceUtils.putInt(this, "latestVersion", latestVersionCode);
                onUpgrade(latestVersionCode);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup only logs: no cache clear, version store or upgrade callback happens
            // on that start.
            WPLog.e("Failed to read package info.", e);
        }
    }

    private class GLEngine extends Engine {
        private WallpaperGLSurfaceView mGlSurfaceView;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // Without this the engine receives no onTouchEvent calls to forward to the renderer.
            setTouchEventsEnabled(true);

            mGlSurfaceView = new WallpaperGLSurfaceView(GLWallpaperService.this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (mGlSurfaceView != null) {
                if (visible) {
                    mGlSurfaceView.onResume();
                } else {
                    mGlSurfaceView.onPause();
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Ends the view's GL thread and renderer, then drops the reference so the null-checked
            // callbacks do nothing afterwards.
            mGlSurfaceView.onDestroy();
            mGlSurfaceView = null;
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);

            if (mGlSurfaceView != null) {
                mGlSurfaceView.onTouchEvent(event);
            }
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
            // A tap arrives as a wallpaper command rather than a touch event; its x and y go to
            // the renderer's click handling.
            if (WallpaperManager.COMMAND_TAP.equals(action)) {
                if (mGlSurfaceView != null) {
                    mGlSurfaceView.onClick(new int[]{x, y});
                }
            }
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            // With stepped pages (xOffsetStep nonzero), the 0..1 offset is shifted to -0.5..0.5,
            // so 0.75 becomes 0.25. With step 0 the raw offset is passed on unchanged.
            mGlSurfaceView.onOffsetChanged(xOffset - (xOffsetStep != 0 ? 0.5f : 0));
        }

        private class WallpaperGLSurfaceView extends GLSurfaceView implements RenderSurface {
            private GLWallpaperRenderer mRenderer;

            public WallpaperGLSurfaceView(Context context) {
                super(context);

                // Requests an OpenGL ES 2.0 context; GLSurfaceView requires this before
                // setRenderer.
                setEGLContextClientVersion(2);

                // Keeps the EGL context, and with it loaded GL resources, across the pause caused
                // by hiding the wallpaper, where the device allows it.
                setPreserveEGLContextOnPause(true);

                mRenderer = getRenderer(isPreview());
                setRenderer(mRenderer);

                mRenderer.setRenderSurface(this);
            }

            @Override
            public SurfaceHolder getHolder() {
                // This view is never attached to a window, so returning the engine's holder is
                // what makes it render onto the wallpaper surface.
                return GLEngine.this.getSurfaceHolder();
            }

            @Override
            public void onResume() {
                super.onResume();
                mRenderer.onResume();
            }

            @Override
            public void onPause() {
                super.onPause();
                mRenderer.onPause();
            }

            public void onDestroy() {
                // The detach hook is called directly because the view was never attached; for
                // GLSurfaceView it ends the rendering thread before the renderer is destroyed.
                super.onDetachedFromWindow();
                mRenderer.onDestroy();

                mRenderer = null;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return mRenderer.onTouchEvent(event);
            }

            public void onClick(int[] screenCoords) {
                mRenderer.onClick(screenCoords);
            }

            @Override
            public void requestRender() {
                // In continuous mode frames are drawn anyway, so the request is ignored; otherwise
                // the renderer syncs pending changes before one frame is requested.
                if (getRenderMode() != RENDERMODE_CONTINUOUSLY) {
                    mRenderer.syncChanges();
                    super.requestRender();
                }
            }

            public void onOffsetChanged(float xOffset) {
                mRenderer.onOffsetChanged(xOffset);
            }
        }
    }
}

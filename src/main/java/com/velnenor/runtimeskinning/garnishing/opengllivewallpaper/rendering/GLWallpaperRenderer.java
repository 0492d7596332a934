package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.GeometryBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.GeometryBatch2D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.GeometryBatch3D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.ShaderManager;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.RuntimeTexture;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.Texture;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.TextureManager;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.GLTouchEvent;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.Scene;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.TaskListener;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector3f;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class contains all the functionality required for a GLES 2 render which runs on a
 * fullscreen Android surface.
 */
public abstract class GLWallpaperRenderer implements GLSurfaceView.Renderer, IRenderer {

    /**
     * Color which the backbuffer is cleared with on each frame.
     */
    public static final float[] CLEAR_COLOR = new float[]{0f, 0f, 0f, 1f};

    /**
     * Position of the camera. Used as default offset for the view matrix.
     */
    public static final float[] CAMERA_POSITION = new float[] { 0f, 0f, -3f };

    /**
     * The point that the camera should look at.
     * This is used as default offset for the view matrix.
     */
    private static final float[] CAMERA_DEFAULT_LOOK_AT = new float[]{0f, 0f, 0f};

    /**
     * Whether this renderer is used to render a preview.
     */
    protected final boolean mIsPreview;

    /**
     * The Context of the main application.
     */
    protected final Context mContext;

    /**
     * The view matrix used for the complete scene.
     * This maps from world space to post-viewing space,
     * not taking the projection matrix into account.
     */
    protected final float[] mViewMatrix = new float[16];

    /**
     * The projection matrix used for the complete scene.
     */
    protected float[] mProjectionMatrix;

    protected int[] mSurfaceSize;

    private final TextureManager mTextureManager;
    private final ShaderManager mShaderManager;
    private int mMainRenderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;
    private int mActiveTemporaryContinuousRequests = 0;
    private RenderSurface mSurface;
    private int[] mWallpaperSize;
    private float[] mWallpaperSizeGl;
    private float mWorldScale;
    private Scene mActiveScene;
    private Scene mRequestedNewScene;
    private RectF mViewPlaneRect;
    private boolean mIsResumed = false;
    private float mParallaxScale;
    private float mRealOffsetX;
    private float mOffsetX;
    private boolean mSupportsOnOffsetsChanged = false;
    private SimulateSwipeThread mSimulateSwipeThread;
    private float mTargetOffsetX;
    private float mPrevTouchX;

    /**
     * A new instance of GLWallpaperRenderer.
     *
     * @param context   The Context for which this renderer is used.
     * @param isPreview Is this class being used to render a preview?
     */
    public GLWallpaperRenderer(Context context, boolean isPreview) {
        mContext = context;
        mIsPreview = isPreview;

        mShaderManager = ShaderManager.create();
        ShaderManager.setInstance(mShaderManager);
        mTextureManager = TextureManager.create(context, mIsPreview);
        TextureManager.setInstance(mTextureManager);
    }

    /**
     * Sets up the initial OpenGl state.
     *
     * @param gl     the GL interface.
     * @param config the configuration of the surface.
     */
    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Set the background frame color.
        GLES20.glClearColor(CLEAR_COLOR[0], CLEAR_COLOR[1], CLEAR_COLOR[2], CLEAR_COLOR[3]);

        // Enable alpha blending for premultiplied alpha.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Enable and set depth test function to less or equal, i.e. closer objects obscures more distant ones.
        // Enable depth mask to make sure we write to our depth buffer.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glClearDepthf(1.0f);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glDepthMask(true);

        // Enable culling by the GPU to optimize performance.
        // Since the quads of the stage are facing with their front towards the screen,
        // we can safely say that we only want the front to be rendered.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);

        reset();
    }

    /**
     * Invoked when a new surface to render to is ready.
     *
     * @param _unused the gl interface.
     * @param width   the width of the available surface.
     * @param height  the height of the available surface.
     */
    @Override
    public synchronized void onSurfaceChanged(GL10 _unused, int width, int height) {
        int[] newSurfaceSize = new int[]{width, height};
        if (mSurfaceSize == null || newSurfaceSize[0] != mSurfaceSize[0]
                || newSurfaceSize[1] != mSurfaceSize[1]) {
            mSurfaceSize = newSurfaceSize;
            setupGlWorld(true);
            onSurfaceReady();

            if (mRequestedNewScene != null) {
                while (!mRequestedNewScene.continueLoad()) {
                }
                Scene scene = mRequestedNewScene;
                mRequestedNewScene = null;
                setActiveScene(scene);
            }
        }
    }

    /**
     * Invoked when the subclass should render it's next frame.
     *
     * @param gl the openGL interface.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        boolean hasMoreFrames = false;
        if (TextureManager.getInstance().updateTextures()) {
            hasMoreFrames = true; // At least one texture got updated, lets render again asap.
        } else if (mRequestedNewScene != null) {
            if (mRequestedNewScene.continueLoad()) {
                setupGlWorld(false);
                Scene scene = mRequestedNewScene;
                mRequestedNewScene = null;
                setActiveScene(scene);
            }
            hasMoreFrames = true;
        }

        // Clear the buffers.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        onDraw();

        if (hasMoreFrames || TextureManager.getInstance().needUpdate()) {
            requestRender();
        }
    }

    /**
     * Handles the callback from the system when the Wallpaper is shown.
     */
    public synchronized void onResume() {
        boolean needResetScene = ShaderManager.setInstance(mShaderManager);
        needResetScene |= TextureManager.setInstance(mTextureManager);
        if (mActiveScene != null) {
            if (needResetScene) {
                mActiveScene.clear();
                mActiveScene.buildScene();
            }
            mActiveScene.onResume();
        }
        mIsResumed = true;
    }

    /**
     * Handles the callback from the system when Wallpaper is no longer shown.
     */
    public synchronized void onPause() {
        if (mActiveScene != null) {
            mActiveScene.onPause();
        }
        mIsResumed = false;
    }

    /**
     * Called when this renderer should destroy any runtime data it has created.
     */
    public synchronized void onDestroy() {
        mShaderManager.reset();
        mTextureManager.reset();
        reset();

        if (mActiveScene != null) {
            mActiveScene.kill();
            mActiveScene = null;
        }
    }

    /**
     * Sets the offset in the image.
     *
     * @param xOffset the amount of offset in the horizontal axis.
     */
    public synchronized void onOffsetChanged(float xOffset) {
        if (!mSupportsOnOffsetsChanged && xOffset != 0) {
            mSupportsOnOffsetsChanged = true;
        }
        mRealOffsetX = xOffset;
        mOffsetX = mRealOffsetX * mParallaxScale;
        if (mActiveScene != null) {
            mActiveScene.onParallaxOffsetChanged(mOffsetX);
            requestRender();
        }
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean isHandled = false;

        if (mActiveScene != null) {
            if (!mSupportsOnOffsetsChanged) {
                simulateSwipe(motionEvent);
            }
            Vector2f glCoord = transformToGlCoords(motionEvent.getX(), motionEvent.getY());
            isHandled = mActiveScene.onTouchEvent(new GLTouchEvent(glCoord, motionEvent.getAction()));
        }

        return isHandled;
    }

    public void onClick(int[] screenCoord) {
        if (mActiveScene != null) {
            Vector2f glCoord = transformToGlCoords(screenCoord[0], screenCoord[1]);
            mActiveScene.onClickEvent(glCoord);
        }
    }

    @Override
    public Texture renderToTexture(GeometryBatch geometryBatch, String textureId) {
        RuntimeTexture texture = TextureManager.getInstance().initRuntimeTexture(
                textureId, mWallpaperSize[1], mWallpaperSize[1]);

        boolean is3D = geometryBatch instanceof GeometryBatch3D;

        if (geometryBatch instanceof SpriteBatch) {
            ((SpriteBatch)geometryBatch).setMasterHeight(mWallpaperSize[1]);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, texture.frameBufferHandle);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, texture.size[0], texture.size[1]);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Flip upside down while rendering into the texture.
        if (is3D) {
            ((GeometryBatch3D) geometryBatch).scale(new Vector3f(1, -1, 1));
        } else {
            ((GeometryBatch2D) geometryBatch).scale(new Vector2f(1, -1));
        }

        geometryBatch.applyChanges();
        float[] projectionMatrix = createProjection(createViewPlaneRect(texture.size[0], texture.size[1]));
        geometryBatch.render(mViewMatrix, projectionMatrix);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, mSurfaceSize[0], mSurfaceSize[1]);
        GLES20.glClearColor(CLEAR_COLOR[0], CLEAR_COLOR[1], CLEAR_COLOR[2], CLEAR_COLOR[3]);

        // Return to previous state.
        if (is3D) {
            ((GeometryBatch3D) geometryBatch).scale(new Vector3f(1, -1, 1));
        } else {
            ((GeometryBatch2D) geometryBatch).scale(new Vector2f(1, -1));
        }

        if (!TextUtils.isEmpty(textureId)) {
            TextureManager.getInstance().cacheRuntimeTexture(texture);
        }

        return texture;
    }

    /**
     * Allows the renderer to have a reference to who is responsible of rendering the gl-surface.
     *
     * @param surface the new surface.
     */
    public void setRenderSurface(RenderSurface surface) {
        mSurface = surface;
        mSurface.setRenderMode(mMainRenderMode);
    }

    /**
     * Returns the surface that is responsible of carrying out the rendering.
     *
     * @return the current (active) render-surface.
     */
    public RenderSurface getRenderSurface() {
        return mSurface;
    }

    /**
     * Tell the rendering scene that it is time to move the data
     * from the managers over to the render thread.
     */
    public void syncChanges() {
        if (mActiveScene != null) {
            mActiveScene.applyChanges();
        }
    }

    /**
     * Sets the render mode after which render should happen.
     * One should always use this method over using the render directly.
     *
     * @param renderMode one of {@value GLSurfaceView#RENDERMODE_CONTINUOUSLY} or
     *                   {@value GLSurfaceView#RENDERMODE_WHEN_DIRTY}.
     */
    @Override
    public void setRenderMode(int renderMode) {
        if (mMainRenderMode != renderMode) {
            mMainRenderMode = renderMode;
            setUpdateThreadEnabled(renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            if (mSurface != null) {
                mSurface.setRenderMode(renderMode);
            }
        }
    }

    @Override
    public void requestRender() {
        mSurface.requestRender();
    }

    /**
     * Updates the world (scene) with the correct transformation.
     * <p/>
     * This function makes sure that the world is scaled correctly into the screen.
     * The world is scaled to fit the required screen-size, and the view plane is set up
     * according to the aspect-ratio of the surface.
     *
     * @param forceTotalReset should we force the world to reset.
     */
    protected void setupGlWorld(boolean forceTotalReset) {
        // Set up the GL-parameters. We make sure the viewport
        // is in sync with the currently available surface size.
        GLES20.glViewport(0, 0, mSurfaceSize[0], mSurfaceSize[1]);

        boolean hasChangedSize = initWallpaperSize();
        if (hasChangedSize || forceTotalReset) {
            if (mActiveScene != null) {
                onActiveSceneDestroyed();
            }
            initWorldScale();
            initView();
            mViewPlaneRect = createViewPlaneRect(mSurfaceSize[0], mSurfaceSize[1]);
            mProjectionMatrix = createProjection(mViewPlaneRect);
            initParallaxScale();
        }
    }

    /**
     * Requests a new Scene to become the active one.
     * The scene keeps loading its gl resources on the following frames
     * and becomes active once loading is complete.
     *
     * @param newScene the newly requested scene to load.
     */
    protected void setNewScene(Scene newScene) {
        initScene(newScene);
        mRequestedNewScene = newScene;
        requestRender();
    }

    /**
     * Returns the currently active (visible) scene.
     *
     * @return the active scene.
     */
    protected Scene getActiveScene() {
        return mActiveScene;
    }

    /**
     * Runs the renderer in CONTINUOUS-render-mode for a certain time.
     * This is used when callbacks require constant-render.
     *
     * @param time             the time that the rendering should last for.
     * @param endTaskListener  a listener to register when the task is completed.
     */
    protected void setTemporaryContinuousRenderMode(long time, final TaskListener endTaskListener) {
        if (++mActiveTemporaryContinuousRequests == 1) {
            // This is the first time it is being requested.
            mSurface.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            setUpdateThreadEnabled(true);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (--mActiveTemporaryContinuousRequests <= 0) {
                    // The last dependant has died, or a reset forgot the requests. Reset the
                    // render-mode.
                    mActiveTemporaryContinuousRequests = 0;
                    setUpdateThreadEnabled(mMainRenderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    mSurface.setRenderMode(mMainRenderMode);
                }

                if (endTaskListener != null) {
                    endTaskListener.onTaskCompleted();
                }
            }
        }, time);
    }

    /**
     * Invoked when it is time to draw the scene. This is called for each new frame.
     */
    protected void onDraw() {
        if (mActiveScene != null) {
            mActiveScene.onRender(mViewMatrix, mProjectionMatrix);
        }
    }

    /**
     * Returns the wallpaper size as a pixel array.
     *
     * @return the size of the wallpaper as WxH.
     */
    protected int[] getWallpaperSize() {
        return mSurfaceSize;
    }

    protected void onSurfaceReady() {}

    /**
     * Called when the active scene is discarded because the world is being reset.
     */
    protected void onActiveSceneDestroyed() {
        setActiveScene(null);
    }

    protected float[] getWallpaperSizeGl() {
        return mWallpaperSizeGl;
    }

    /**
     * Returns a tuple (WxH) for the size in GL units that the given layer can use.
     * @param scene     the scene for which to get the values.
     * @param layerNo   the layer number for which to return the size.
     * @return          the available size for the given scene.
     */
    protected float[] getWallpaperSizeGlAtLayerDepth(Scene scene, int layerNo) {
        float[] sizes = getWallpaperSizeGl();

        float maxOffsetX = (sizes[0] - mViewPlaneRect.width()) / sizes[0];
        float currentOffsetX = scene.getParallaxOffsetForLayer(maxOffsetX, layerNo);

        // Compute the actually visible window, as seen from the layer.
        float layerWidth = ((1 - (maxOffsetX - currentOffsetX)) * sizes[0]);
        return new float[]{layerWidth, sizes[1]};
    }

    private void reset() {
        if (mRequestedNewScene != null) {
            mRequestedNewScene.kill();
            mRequestedNewScene = null;
        }
        mActiveTemporaryContinuousRequests = 0;
    }

    private void initView() {
        Matrix.setLookAtM(mViewMatrix, 0, CAMERA_POSITION[0], CAMERA_POSITION[1], CAMERA_POSITION[2],
                          CAMERA_DEFAULT_LOOK_AT[0], CAMERA_DEFAULT_LOOK_AT[1], CAMERA_DEFAULT_LOOK_AT[2],
                          0f, -1f, 0f);

        // Scale the world to fill the surface.
        Matrix.scaleM(mViewMatrix, 0, mWorldScale, mWorldScale, mWorldScale);
    }

    private RectF createViewPlaneRect(int width, int height) {
        // Create the view plane rectangle.
        final float vPlaneHalfHeight = 0.5f;
        final float vPlaneHalfWidth = vPlaneHalfHeight * width / height;
        return new RectF(-vPlaneHalfWidth, vPlaneHalfHeight, vPlaneHalfWidth, -vPlaneHalfHeight);
    }

    private float[] createProjection(RectF viewPlaneRect) {
        // Set up the projection matrix. We want perspective projection.
        float[] projectionMatrix = new float[16];

        // Distance from the camera to the view plane.
        final float cameraDepth = -CAMERA_POSITION[2];

        // Create the view-frustum with near plane at 1.0 and far plane at 7.0.
        Matrix.frustumM(projectionMatrix, 0, viewPlaneRect.left / cameraDepth,
                                             viewPlaneRect.right / cameraDepth,
                                             viewPlaneRect.bottom / cameraDepth,
                                             viewPlaneRect.top / cameraDepth,
                                             1f,
                                             7f);
        return projectionMatrix;
    }

    private void initParallaxScale() {
        float heightRatio = mSurfaceSize[1] / (float) mWallpaperSize[1];
        float wallpaperWidthAtGLScale = heightRatio * mWallpaperSize[0];
        float wallpaperToScreenToRatio = wallpaperWidthAtGLScale / mSurfaceSize[0];
        mParallaxScale = -Math.max(wallpaperToScreenToRatio - 1, 0) * mViewPlaneRect.width();
        mOffsetX = mRealOffsetX * mParallaxScale;
    }

    private boolean initWallpaperSize() {
        boolean hasChangedSize = false;
        int[] wallpaperSize = getWallpaperSize();

        if (mWallpaperSize == null
            || wallpaperSize[0] != mWallpaperSize[0]
            || wallpaperSize[1] != mWallpaperSize[1]) {
            mWallpaperSize = wallpaperSize;
            mWallpaperSizeGl = new float[]{mWallpaperSize[0] / (float) mWallpaperSize[1], 1};
            hasChangedSize = true;
        }
        return hasChangedSize;
    }

    private void initWorldScale() {
        float screenAspect = mSurfaceSize[0] / (float) mSurfaceSize[1];
        float wallpaperAspect = mWallpaperSize[0] / (float) mWallpaperSize[1];

        if (wallpaperAspect < screenAspect) {
            // The ratio between a height of 1 scale and the corresponding height-scale of the wallpaper.
            float wallpaperToScreenHeightRatio = mSurfaceSize[1] / (float) mWallpaperSize[1];
            float wpWidthGl = wallpaperToScreenHeightRatio * mWallpaperSize[0];
            // When in this situation, we can just look at the Width,
            // and scale by newWidth of the wp / available width (in GL).
            mWorldScale = mSurfaceSize[0] / wpWidthGl;
        } else {
            // The wallpaper is wide enough to fill the surface.
            mWorldScale = 1;
        }
    }

    private void initScene(Scene scene) {
        scene.setSceneHeight(mWallpaperSize[1]);
        scene.buildScene();
    }

    private void setActiveScene(Scene scene) {
        if (mActiveScene != null) {
            final Scene oldScene = mActiveScene;
            mActiveScene = null;
            oldScene.kill();
        }

        mActiveScene = scene;
        if (mActiveScene != null) {
            scene.onParallaxOffsetChanged(mOffsetX);
            scene.setUpdateThreadEnabled(mSurface.getRenderMode() == GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            mActiveScene.onActive();
            if (mIsResumed) {
                scene.onResume();
            }
        }
        requestRender();
    }

    private void setUpdateThreadEnabled(boolean isEnabled) {
        if (mActiveScene != null) {
            mActiveScene.setUpdateThreadEnabled(isEnabled);
        }
    }

    private Vector2f transformToGlCoords(float x, float y) {
        Vector2f glCoord = null;
        if (mViewPlaneRect != null && mSurfaceSize != null) {
            // Translate x.
            x = (x / mSurfaceSize[0] - 0.5f) * mViewPlaneRect.width() / mWorldScale;
            // Translate y to be in line with OpenGl (positive is upwards).
            y = (-y / mSurfaceSize[1] + 0.5f) * mViewPlaneRect.height() / mWorldScale;

            glCoord = new Vector2f(x, y);
        }
        return glCoord;
    }

    private class SimulateSwipeThread extends Thread {

        private static final float SPEED = 0.01f;
        private long mLastUpdateMillis = System.currentTimeMillis();

        @Override
        public void run() {
            Scene scene;
            // Read once a step: the GL thread may drop the active scene at any time.
            while ((scene = mActiveScene) != null && !mSupportsOnOffsetsChanged) {
                float distance = mTargetOffsetX - mOffsetX;
                if (Math.abs(distance) > 0.0005f) {
                    long currentMillis = System.currentTimeMillis();
                    long deltaMillis = currentMillis - mLastUpdateMillis;
                    mOffsetX = mOffsetX - distance * SPEED * deltaMillis * mParallaxScale;
                    scene.onParallaxOffsetChanged(mOffsetX);
                    mLastUpdateMillis = currentMillis;
                    requestRender();
                } else {
                    break;
                }
            }
            mSimulateSwipeThread = null;
        }
    }

    private void simulateSwipe(MotionEvent motionEvent) {
        if (mViewPlaneRect != null && mSurfaceSize != null) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTargetOffsetX = mOffsetX;
                    mPrevTouchX = motionEvent.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newTouchX = motionEvent.getX();
                    float newTouchGlX = (newTouchX - mPrevTouchX) / mSurfaceSize[0];
                    mTargetOffsetX -= mParallaxScale * newTouchGlX;
                    float halfExceedingWidthGl = (mWallpaperSizeGl[0] - mViewPlaneRect.width()) / 2f;

                    if (mTargetOffsetX < -halfExceedingWidthGl) {
                        mTargetOffsetX = -halfExceedingWidthGl;
                    } else if (mTargetOffsetX > halfExceedingWidthGl) {
                        mTargetOffsetX = halfExceedingWidthGl;
                    }

                    if (mSimulateSwipeThread == null) {
                        mSimulateSwipeThread = new SimulateSwipeThread();
                        mSimulateSwipeThread.start();
                    }

                    mPrevTouchX = newTouchX;
                    break;
            }
        }
    }
}

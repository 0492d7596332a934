/*
 * Keeps one GL texture per bitmap identifier (a resource id or a path string), plus the
 * framebuffer textures that scenes render into. A call to getTexture answers at once: DONE with
 * the uploaded texture, UNABLE_TO_LOAD after a failed load, or BACKGROUND_LOADING while a
 * LoadBitmapJob runs, starting one if none exists. Jobs report back through onBitmapLoaded, which
 * parks the bitmap in mLoadedBitmaps. updateTextures, called on the GL thread, then uploads and
 * records it, so the next getTexture returns DONE. The shared maps are guarded by the instance
 * lock, and reset cancels the jobs and deletes the GL objects this manager made.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton that manages textures so that they don't get duplicated. Bitmaps load in the
 * background through {@link LoadBitmapJob}s and are uploaded on the GL thread by
 * {@link #updateTextures()}.
 */
public class TextureManager implements BitmapLoadedListener {

    /**
     * The global instance, null until setInstance is first called; replacing it through
     * setInstance resets the old one.
     */
    private static TextureManager sInstance;

    private final Context mContext;

    /**
     * Loads still running, at most one per identifier because getTexture checks getJob before
     * adding; a job leaves this list when its result arrives or on reset.
     */
    private final List<LoadBitmapJob> mJobs = new ArrayList<LoadBitmapJob>();
    /**
     * Bitmaps decoded but not yet uploaded; background loads fill this map and updateTextures
     * empties it.
     */
    private final Map<BitmapIdentifier, Bitmap> mLoadedBitmaps = new HashMap<BitmapIdentifier, Bitmap>();
    /**
     * Identifiers whose load gave a null bitmap; they stay failed until reset, so no new job is
     * started for them.
     */
    private final Set<BitmapIdentifier> mFailedBitmaps = new HashSet<BitmapIdentifier>();
    /**
     * Uploaded textures; a second request for the same identifier gets the same Texture object.
     */
    private final Map<BitmapIdentifier, Texture> mTextures = new HashMap<BitmapIdentifier, Texture>();
    private final List<RuntimeTexture> mRuntimeTextures = new ArrayList<RuntimeTexture>();
    /**
     * Depth renderbuffers of the runtime textures, kept here because the RuntimeTexture stores
     * only its framebuffer handle.
     */
    private final List<Integer> mDepthBuffers = new ArrayList<Integer>();
    /**
     * Runtime textures by tag; caching a second texture under the same tag replaces the first.
     */
    private final Map<String, RuntimeTexture> mCachedRuntimeTextures = new HashMap<String, RuntimeTexture>();

    private TextureManager(Context context) {
        mContext = context;
    }

    /**
     * @return A new (empty) texture manager
     */
    public static TextureManager create(Context context, boolean isPreview) {
        // Does not set the global instance; the result must be passed to setInstance before
        // getInstance returns it.
        return new TextureManager(context);
    }

    /**
     * @return The global instance of this singleton
     */
    public static TextureManager getInstance() {
        return sInstance;
    }

    /**
     * @param instance The global instance of this singleton
     * @return True if the global instance was changed, false if not
     */
    public static boolean setInstance(TextureManager instance) {
        boolean instanceChanged = false;
        // Setting the same instance again does nothing and returns false. Replacing it resets the
        // old instance first, so its jobs are cancelled and its GL objects deleted; setting null
        // does the same with no successor.
        if (sInstance != instance) {
            instanceChanged = true;
            if (sInstance != null) {
                sInstance.reset();
            }
            sInstance = instance;
        }
        return instanceChanged;
    }

    /**
     * Deletes the cache of downloaded textures.
     */
    public static void clearCache(Context context) {
        // Removes each file in the texturecache folder under the app's files directory, then the
        // folder itself. When the folder does not exist, listFiles returns null and only the
        // folder delete runs.
        File dir = new File(context.getFilesDir(), "texturecache");
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }

    public LoadTextureResult getTexture(int resId) {
        return getTexture(new BitmapIdentifier(resId));
    }

    public LoadTextureResult getTexture(String path) {
        return getTexture(new BitmapIdentifier(path));
    }

    /**
     * Uploads the bitmaps loaded since the last call. Must be called on the GL thread.
     *
     * @return True if at least one texture was uploaded
     */
    public boolean updateTextures() {
        Map<BitmapIdentifier, Bitmap> bitmaps;
        synchronized (this) {
            // The pending bitmaps are copied and cleared under the lock, then uploaded outside it,
            // so loads finishing meanwhile can still add to mLoadedBitmaps and wait for the next
            // call.
            bitmaps = new HashMap<BitmapIdentifier, Bitmap>(mLoadedBitmaps);
            mLoadedBitmaps.clear();
        }
        for (Map.Entry<BitmapIdentifier, Bitmap> entry : bitmaps.entrySet()) {
            Bitmap bitmap = entry.getValue();
            // createTextureHandle leaves the new texture bound, so texImage2D uploads the bitmap
            // into it.
            int handle = createTextureHandle();
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            synchronized (this) {
                mTextures.put(entry.getKey(), new Texture(handle,
                        new int[] {bitmap.getWidth(), bitmap.getHeight()}, entry.getKey()));
            }
            // The pixels now live in GL memory, so the bitmap is recycled; its width and height
            // were read just before.
            bitmap.recycle();
        }
        return !bitmaps.isEmpty();
    }

    /**
     * @return True while a bitmap is still loading or waits to be uploaded
     */
    public synchronized boolean needUpdate() {
        // Failed loads count toward neither condition, so after a failure this returns false.
        return !mJobs.isEmpty() || !mLoadedBitmaps.isEmpty();
    }

    /**
     * Creates an empty texture attached to a new framebuffer with a depth buffer, to render into.
     */
    public synchronized RuntimeTexture initRuntimeTexture(String tag, int width, int height) {
        // createTextureHandle binds a new texture; glTexImage2D with null data then allocates
        // width by height RGBA storage without pixels.
        RuntimeTexture texture = new RuntimeTexture(tag, createTextureHandle(), new int[] {width, height});
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        int[] depthBuffer = new int[1];
        GLES20.glGenRenderbuffers(1, depthBuffer, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthBuffer[0]);
        // A 16-bit depth buffer of the same size, so content rendered into the texture gets depth
        // testing.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);

        int[] frameBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture.handle, 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, depthBuffer[0]);
        // Unbinding restores the default framebuffer, so later drawing goes to the screen until
        // this framebuffer is bound again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        texture.setFrameBufferHandle(frameBuffer[0]);
        mDepthBuffers.add(depthBuffer[0]);

        mRuntimeTextures.add(texture);
        return texture;
    }

    /**
     * Keeps a runtime texture under its tag.
     */
    public synchronized void cacheRuntimeTexture(RuntimeTexture texture) {
        mCachedRuntimeTextures.put(texture.tag, texture);
    }

    public synchronized LoadTextureResult getRuntimeTexture(String tag) {
        RuntimeTexture texture = mCachedRuntimeTextures.get(tag);
        // A tag not yet cached answers MORE_TO_LOAD, never UNABLE_TO_LOAD, so callers keep asking
        // until the texture is cached.
        return new LoadTextureResult(texture != null ? LoadStatus.DONE : LoadStatus.MORE_TO_LOAD, texture);
    }

    /**
     * Cancels the running loads and destroys all textures and framebuffers made
     */
    public synchronized void reset() {
        // Jobs are cancelled before the lists are cleared; a result arriving later finds no job in
        // mJobs, and onBitmapLoaded drops it. The GL deletes below need the GL context to be
        // current on this thread.
        for (LoadBitmapJob job : mJobs) {
            job.cancel();
        }
        for (Texture texture : mTextures.values()) {
            GLES20.glDeleteTextures(1, new int[] {texture.handle}, 0);
        }
        for (RuntimeTexture texture : mRuntimeTextures) {
            GLES20.glDeleteTextures(1, new int[] {texture.handle}, 0);
            GLES20.glDeleteFramebuffers(1, new int[] {texture.frameBufferHandle}, 0);
        }
        for (int depthBuffer : mDepthBuffers) {
            GLES20.glDeleteRenderbuffers(1, new int[] {depthBuffer}, 0);
        }
        mJobs.clear();
        mLoadedBitmaps.clear();
        mFailedBitmaps.clear();
        mTextures.clear();
        mRuntimeTextures.clear();
        mDepthBuffers.clear();
        mCachedRuntimeTextures.clear();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, int resId) {
        onBitmapLoaded(bitmap, new BitmapIdentifier(resId));
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String filePath) {
        onBitmapLoaded(bitmap, new BitmapIdentifier(filePath));
    }

    private synchronized LoadTextureResult getTexture(BitmapIdentifier identifier) {
        Texture texture = mTextures.get(identifier);
        if (texture != null) {
            return new LoadTextureResult(LoadStatus.DONE, texture);
        }
        if (mFailedBitmaps.contains(identifier)) {
            return new LoadTextureResult(LoadStatus.UNABLE_TO_LOAD, null);
        }
        // A bitmap that is already loaded but not yet uploaded, or one that is still loading,
        // starts no second job; the caller sees BACKGROUND_LOADING until updateTextures has run.
        if (!mLoadedBitmaps.containsKey(identifier) && getJob(identifier) == null) {
            LoadBitmapJob job = new LoadBitmapJob(this, mContext, identifier, null);
            // The job goes into mJobs before continueLoad starts it, so a result reported back,
            // even at once, finds its job; otherwise onBitmapLoaded would drop the result as
            // cancelled.
            mJobs.add(job);
            job.continueLoad();
        }
        return new LoadTextureResult(LoadStatus.BACKGROUND_LOADING, null);
    }

    private synchronized void onBitmapLoaded(Bitmap bitmap, BitmapIdentifier identifier) {
        LoadBitmapJob job = getJob(identifier);
        if (job == null) {
            // The job was cancelled by a reset.
            return;
        }
        mJobs.remove(job);
        // A null bitmap marks the load as failed, so later getTexture calls answer UNABLE_TO_LOAD.
        if (bitmap == null) {
            mFailedBitmaps.add(identifier);
        } else {
            mLoadedBitmaps.put(identifier, bitmap);
        }
    }

    private LoadBitmapJob getJob(BitmapIdentifier identifier) {
        // A linear search; the list holds only the loads in flight.
        for (LoadBitmapJob job : mJobs) {
            if (job.isJobForBitmap(identifier)) {
                return job;
            }
        }
        return null;
    }

    private int createTextureHandle() {
        int[] handle = new int[1];
        GLES20.glGenTextures(1, handle, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle[0]);
        // Linear filtering without mipmaps, and clamping at the edges: OpenGL ES 2.0 needs both
        // for textures whose sizes are not powers of two, such as 160 by 160.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return handle[0];
    }
}

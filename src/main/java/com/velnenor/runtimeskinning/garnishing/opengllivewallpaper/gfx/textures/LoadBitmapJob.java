package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadStatus;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.WPLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Job for loading an image that can be local or remote. Also works with resources located in the
 * local package.
 * <p/>
 * The file path for a local image should be in a format same accepted by BitmapFactory for file
 * paths, <br/>
 * while a remote image is given by an http or https url and is cached in the app's files
 * directory.
 */
public class LoadBitmapJob implements LoadJob {

    private final Context mContext;
    private final BitmapLoadedListener mLoadedListener;
    private final BitmapIdentifier mIdentifier;
    private final BitmapFactory.Options mOptions;
    private LoadThread mLoadThread;

    /**
     * Creates a job for loading an remote or local bitmap. Note that the load process is not done
     * until {@link #continueLoad()} is called.
     *
     * @param loadedListener Listener of bitmap has loaded event.
     * @param context        Context for load operations.
     * @param identifier     Identifier of the image file to load. Identified as local unless it
     *                       is a network url.
     * @param options        Optional decode options for the bitmap loaded. Can prevent the bitmap be
     *                       loaded in
     *                       to big or with the wrong encoding.
     */
    public LoadBitmapJob(final BitmapLoadedListener loadedListener, final Context context,
            final BitmapIdentifier identifier, final BitmapFactory.Options options) {
        this.mLoadedListener = loadedListener;
        this.mContext = context;
        this.mIdentifier = identifier;
        this.mOptions = options;
    }

    /**
     * Cancels the job. No guarantees the load process is stopped directly if currently running.
     * Good in cases
     * when the listener no longer cares about the result and no need to waste computation or
     * network resources
     * is to be.
     */
    public void cancel() {
        if (mLoadThread != null) {
            mLoadThread.cancel();
        }
    }

    @Override
    public LoadStatus continueLoad() {
        mLoadThread = new LoadThread();
        mLoadThread.start();
        return LoadStatus.BACKGROUND_LOADING;
    }


    /**
     * Check if this job is for the bitmap with the same identifier as the given.
     *
     * @param identifier Identifier-
     * @return True if the job is for the same bitmap as the supplied parameter.
     */
    public boolean isJobForBitmap(final BitmapIdentifier identifier) {
        return mIdentifier.equals(identifier);
    }

    private class LoadThread extends Thread {

        private volatile boolean mIsCancelled = false;

        public void cancel() {
            mIsCancelled = true;
        }

        @Override
        public void run() {
            super.run();
            if (TextUtils.isEmpty(mIdentifier.url)) {
                Bitmap bitmap = loadResourceBitmap();
                if (!mIsCancelled) {
                    mLoadedListener.onBitmapLoaded(bitmap, mIdentifier.resId.intValue());
                }
            } else {
                Bitmap bitmap;
                if (URLUtil.isNetworkUrl(mIdentifier.url)) {
                    bitmap = downloadBitmap();
                } else {
                    bitmap = loadLocalBitmap();
                }
                if (!mIsCancelled) {
                    mLoadedListener.onBitmapLoaded(bitmap, mIdentifier.url);
                }
            }
        }

        private Bitmap loadResourceBitmap() {
            return BitmapFactory.decodeResource(mContext.getResources(), mIdentifier.resId, mOptions);
        }

        private Bitmap loadLocalBitmap() {
            return BitmapFactory.decodeFile(mIdentifier.url, mOptions);
        }

        private Bitmap downloadBitmap() {
            File dir = new File(mContext.getFilesDir(), "texturecache");
            File file = new File(dir, Integer.toString(mIdentifier.url.hashCode()));

            Bitmap bitmap = null;
            if(file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), mOptions);
            } else {

                BufferedInputStream inputStream = null;
                FileOutputStream outputStream = null;
                boolean isDownloadComplete = false;

                try {
                    dir.mkdirs();
                    URL u = new URL(mIdentifier.url);
                    HttpURLConnection connection = (HttpURLConnection) u.openConnection();

                    inputStream = new BufferedInputStream(connection.getInputStream());
                    outputStream = new FileOutputStream(file);

                    byte[] buffer = new byte[1024];
                    int numRead;
                    while ((numRead = inputStream.read(buffer)) != -1 && !mIsCancelled) {
                        outputStream.write(buffer, 0, numRead);
                    }
                    if (!mIsCancelled) {
                        isDownloadComplete = true;
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), mOptions);
                    }
                } catch (MalformedURLException mue) {
                    WPLog.e("Bad url: " + mIdentifier.url, mue);
                } catch (IOException ioe) {
                    WPLog.e("Failed to download: " + mIdentifier.url, ioe);
                } finally {
                    if(inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            WPLog.e("Failed to close input stream.", e);
                        }
                    }
                    if(outputStream != null) {
                        try {
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e) {
                            WPLog.e("Failed to close output stream.", e);
                        }
                    }
                    // A partial download must not be picked up as a cached file later
                    if (!isDownloadComplete) {
                        file.delete();
                    }
                }
            }

            return bitmap;

        }

    }

}

/*
 * Reads an .mtl file from the app's assets on a background thread into a map of material name to
 * Material, then gives that map to a listener. continueLoad is meant to be polled. The first call
 * starts the thread, and each call returns BACKGROUND_LOADING until the thread sets the volatile
 * flag. After that it passes the map to the listener and returns DONE. The flag is set in a
 * finally block, so a failed read still ends the load with whatever was parsed plus the "Default"
 * entry.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj;

import android.content.Context;
import android.text.TextUtils;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadStatus;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.WPLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of a load job that will load the materials needed for the geometries in a .obj
 * file.
 */
public class LoadMtlJob implements LoadJob {

    private final Context mContext;
    /**
     * Written only by the load thread before mIsLoaded is set, and read after it is seen true; the
     * volatile write and read order these accesses.
     */
    private final Map<String, Material> mMaterials = new HashMap<String, Material>();
    private final String mMtlFilename;
    private final MaterialLoadedListener mLoadedListener;

    /**
     * Set last by the load thread; this is the only signal continueLoad checks.
     */
    private volatile boolean mIsLoaded = false;
    /**
     * Attribute lines apply to the material from the most recent "newmtl" line, so one must come
     * before any attribute line.
     */
    private Material mCurrentMaterial;
    private LoadThread mLoadThread;

    /**
     * @param context        the context used to load the mtl file.
     * @param mtlFilename    the filename of the mtl file to load.
     * @param loadedListener the material loaded listener that should be notified when material is
     *                       loaded.
     */
    public LoadMtlJob(Context context, String mtlFilename, MaterialLoadedListener loadedListener) {
        mContext = context;
        mMtlFilename = mtlFilename;
        mLoadedListener = loadedListener;
    }

    @Override
    public LoadStatus continueLoad() {
        if (mIsLoaded) {
            // Every call made after loading finishes invokes the listener again with the same map.
            mLoadedListener.onMaterialLoaded(mMaterials);
            return LoadStatus.DONE;
        }
        // The thread is started only once, however many times continueLoad is polled.
        if (mLoadThread == null) {
            mLoadThread = new LoadThread();
            mLoadThread.start();
        }
        return LoadStatus.BACKGROUND_LOADING;
    }

    private class LoadThread extends Thread {

        @Override
        public void run() {
            BufferedReader input = null;
            try {
                // Added before the file is opened, so it exists even if the file is missing; a
                // "newmtl Default" line replaces it.
                mMaterials.put("Default", new Material("Default"));
                input = new BufferedReader(new InputStreamReader(mContext.getAssets()
                        .open(mMtlFilename)));
                String line;

                while ((line = input.readLine()) != null) {
                    parseLine(line);
                }
            }
            catch (IOException e) {
                // Errors are only logged, not rethrown; the job still reports DONE with a partial
                // map.
                WPLog.e("Failed to read the mtl file.", e);
            }
            finally {
                if (input != null) {
                    try {
                        input.close();
                    }
                    catch (IOException e) {
                        WPLog.e("Failed to close mtl reader.", e);
                    }
                }
                mIsLoaded = true;
            }
        }

        private void parseLine(String line) {
            // The length check runs before trimming, so "  " passes, trims to "" and lands in the
            // default case.
            if (TextUtils.isEmpty(line) || (line.length() < 2)) {
                return;
            }
            line = line.trim();
            // Splits on runs of whitespace, e.g. "Kd 0.5  0.2 1" gives four tokens.
            String[] tokens = line.split("\\s+");

            switch (tokens[0]) {
                case "newmtl":
                    mCurrentMaterial = new Material(tokens[1]);
                    mMaterials.put(tokens[1], mCurrentMaterial);
                    break;
                case "map_Kd":
                    // Resolves the texture name to a drawable resource id in the app's own
                    // package; getIdentifier returns 0 when no such drawable exists.
                    mCurrentMaterial.textureResId = mContext.getResources()
                            .getIdentifier(tokens[1], "drawable", mContext.getPackageName());
                    break;
                case "map_Bump":
                    mCurrentMaterial.bumpTextureResId = mContext.getResources()
                            .getIdentifier(tokens[1], "drawable", mContext.getPackageName());
                    break;
                case "Ka":
                    // Ka, Kd and Ks each expect three floats (red, green, blue) after the keyword.
                    mCurrentMaterial.ambientColor[0] = Float.parseFloat(tokens[1]);
                    mCurrentMaterial.ambientColor[1] = Float.parseFloat(tokens[2]);
                    mCurrentMaterial.ambientColor[2] = Float.parseFloat(tokens[3]);
                    break;
                case "Kd":
                    mCurrentMaterial.diffuseColor[0] = Float.parseFloat(tokens[1]);
                    mCurrentMaterial.diffuseColor[1] = Float.parseFloat(tokens[2]);
                    mCurrentMaterial.diffuseColor[2] = Float.parseFloat(tokens[3]);
                    break;
                case "Ks":
                    mCurrentMaterial.specularColor[0] = Float.parseFloat(tokens[1]);
                    mCurrentMaterial.specularColor[1] = Float.parseFloat(tokens[2]);
                    mCurrentMaterial.specularColor[2] = Float.parseFloat(tokens[3]);
                    break;
                case "Ns":
                    mCurrentMaterial.shininess = Float.parseFloat(tokens[1]);
                    break;
                case "illum":
                    mCurrentMaterial.illumMode = Integer.parseInt(tokens[1]);
                    break;
                // Only a lone "#" token matches here; "#comment" falls to the default case, which
                // also ignores it.
                case "#":
                default:
                    break;
            }
        }
    }

}

/*
 * Gets a texture for a tag one step per continueLoad call. The caller must keep calling until it
 * gets DONE or UNABLE_TO_LOAD. The job first asks TextureManager for an existing runtime texture
 * and passes it to the listener if it is ready. Otherwise the job takes a batch from the listener
 * and drives that batch's LoadNodeJob to completion. On the final call it renders the batch to a
 * texture under mTag and hands that texture to the listener.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.GeometryBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.IRenderer;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadNodeJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadStatus;

public class LoadRuntimeTextureJob implements LoadJob {

    private final RuntimeTextureLoadListener mLoadedListener;
    private final String mTag;
    private final IRenderer mRenderer;

    /**
     * This flag is set once the manager has no usable texture, and it never resets, so later calls
     * skip the manager lookup.
     */
    private boolean mIsCreatingTexture = false;

    private GeometryBatch mBatchToTextureBatch;
    /**
     * When this is null and the batch is set, the batch has finished loading and the next call
     * renders it.
     */
    private LoadNodeJob mBatchToTextureLoadJob;


    public LoadRuntimeTextureJob(RuntimeTextureLoadListener mLoadedListener, String mTag, IRenderer renderer) {
        this.mLoadedListener = mLoadedListener;
        this.mTag = mTag;
        this.mRenderer = renderer;
    }

    @Override
    public LoadStatus continueLoad() {

        LoadStatus status;
        if(!mIsCreatingTexture) {

            LoadTextureResult result = TextureManager.getInstance().getRuntimeTexture(mTag);
            switch (result.loadStatus) {
                case DONE:
                    mLoadedListener.onRuntimeTextureLoaded(result.texture);
                    status = LoadStatus.DONE;
                    break;
                case BACKGROUND_LOADING:
                    status = LoadStatus.BACKGROUND_LOADING;
                    break;
                // The default branch also catches UNABLE_TO_LOAD from the manager, so any status
                // other than DONE or BACKGROUND_LOADING starts creating the texture.
                case MORE_TO_LOAD:
                default:
                    mIsCreatingTexture = true;
                    status = LoadStatus.MORE_TO_LOAD;
                    break;
            }
        } else if(mBatchToTextureBatch == null) {
            mBatchToTextureBatch = mLoadedListener.getBatchToTextureBatch();
            mBatchToTextureLoadJob = new LoadNodeJob(mBatchToTextureBatch);
            status = LoadStatus.MORE_TO_LOAD;
        } else if(mBatchToTextureLoadJob != null) {
            LoadStatus loadStatus = mBatchToTextureLoadJob.continueLoad();
            switch (loadStatus) {
                case DONE:
                    // Clearing the job here moves the next call into the render branch.
                    mBatchToTextureLoadJob = null;
                    status = LoadStatus.MORE_TO_LOAD;
                    break;
                case BACKGROUND_LOADING:
                    status = LoadStatus.BACKGROUND_LOADING;
                    break;
                case UNABLE_TO_LOAD:
                    status = LoadStatus.UNABLE_TO_LOAD;
                    break;
                case MORE_TO_LOAD:
                default:
                    status = LoadStatus.MORE_TO_LOAD;
                    break;
            }
        } else {
            // This branch is reached only after the batch's load job reported DONE.
            Texture texture = mRenderer.renderToTexture(mBatchToTextureBatch, mTag);
            mLoadedListener.onRuntimeTextureLoaded(texture);
            status = LoadStatus.DONE;
        }



        return status;
    }
}

package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.GeometryBatch;

public interface RuntimeTextureLoadListener {

    /**
     * Returns batch to render for creating the texture.
     *
     * @return Batch to draw for creating texture
     */
    GeometryBatch getBatchToTextureBatch();
    /**
     * Notifies that the runtime texture has been loaded or created.
     *
     * @param texture  Runtime texture
     */
    void onRuntimeTextureLoaded(Texture texture);

}

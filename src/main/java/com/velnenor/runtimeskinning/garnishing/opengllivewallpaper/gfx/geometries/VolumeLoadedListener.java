package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries;

/**
 * Interface definition for a listener to be notified that a volume has finished loading.
 *
 */
public interface VolumeLoadedListener {

    /**
     * Called when a volume finishes loading. Should be used to start using the volume coordinates.
     *
     * @param coords  Vertex coordinates.
     * @param textureCoords  Texture coordinates.
     * @param normalCoords  Normal coordinates.
     */
    void onVolumeLoaded(float[] coords, float[] textureCoords, float[] normalCoords);

}

package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch;

/**
 * Class to define buffer types of {@link GeometryBatch}
 * 
 * @see com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.GeometryBatch#requestUpdateBuffer(int)
 */
public class BufferType {
    /**
     * Update all type of buffers
     */
    public static final int ALL = 0;
    /**
     * Update COORD_BUFFER
     */
    public static final int COORD_BUFFER = 1;
    /**
     * Update TEXTURE_COORD_BUFFER
     */
    public static final int TEXTURE_COORD_BUFFER = 2;
    /**
     * Update NORMAL_COORD_BUFFER
     */
    public static final int NORMAL_COORD_BUFFER = 3;

    /**
     * Update ALPHA_BUFFER
     */
    public static final int ALPHA_BUFFER = 4;
}

package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries;

/**
 * Paint style constants, defining whether a shape is filled, has a border, or both.
 */
public class PaintStyle {

    /**
     * Use for a shape without a border (entirely filled with color).
     */
    public static final int FILLED = 0;

    /**
     * Use for a shape without a fill color (only borders are drawn).
     */
    public static final int ONLY_BORDERS = 1;

    /**
     * Use for a shape with a fill color and a border.
     */
    public static final int FILLED_AND_BORDERS = 2;

}

/*
 * Callback that receives a geometry together with the touch event aimed at it.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry;

public interface OnTouchListener {

    boolean onTouch(Geometry geometry, GLTouchEvent event);

}

/*
 * Carries one touch: a screen point and an integer action code, both public and writable after
 * construction.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

public class GLTouchEvent {

    public Vector2f touchPoint;
    public int action;

    public GLTouchEvent(Vector2f touchPoint, int action) {
        this.touchPoint = touchPoint;
        this.action = action;
    }
}

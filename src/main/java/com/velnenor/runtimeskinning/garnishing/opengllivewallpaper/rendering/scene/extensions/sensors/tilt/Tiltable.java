/*
 * Receives axis scales once when tracked, then the current tilt on each sensor event.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.extensions.sensors.tilt;

public interface Tiltable {

    public void setTiltAxesScales(float[] scales);

    public void onTiltChanged(float[] totalTilt);

}

/*
 * Implemented by scene nodes that react to shakes relayed by ShakeSensor.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.extensions.sensors.shake;

public interface Shakeable {
    public void onShake(float gForceIncluGravity, int shakeCount);
}

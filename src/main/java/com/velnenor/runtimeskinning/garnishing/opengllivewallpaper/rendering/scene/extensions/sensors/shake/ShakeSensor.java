/*
 * Relays accelerometer shakes to scene nodes that implement Shakeable. The constructor wires a
 * ShakeDetector whose shake callback fans out to the tracked nodes. onResume registers that
 * detector for accelerometer events at UI rate and onPause unregisters it, so sensor events reach
 * the detector only between the two. The node list follows the scene's add and remove
 * notifications.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.extensions.sensors.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.TransformNode;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.extensions.SceneExtension;

import java.util.ArrayList;
import java.util.List;

public final class ShakeSensor implements SceneExtension {

    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private final ShakeDetector mShakeDetector;
    private final List<Shakeable> mShakeables = new ArrayList<Shakeable>();

    public ShakeSensor(Context resources) {
        // ShakeDetector initialization
        mSensorManager = (SensorManager) resources.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new ShakeDetector();
        mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

            @Override
            public void onShake(float gForceIncluGravity, int shakeCount) {
                // The list is copied before iterating, so a Shakeable that adds or removes scene
                // nodes inside onShake cannot cause a ConcurrentModificationException here.
                List<Shakeable> safeCopyOfListeners = new ArrayList<Shakeable>(
                        mShakeables);
                for (Shakeable listener : safeCopyOfListeners) {
                    listener.onShake(gForceIncluGravity, shakeCount);
                }

            }
        });
    }

    @Override
    public void onResume() {
        mSensorManager.registerListener(mShakeDetector, mAccelerometer,
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        mSensorManager.unregisterListener(mShakeDetector);
    }

    @Override
    public void onNodeAdded(TransformNode newChild) {
        if (newChild instanceof Shakeable) {
            final Shakeable shakeable = (Shakeable) newChild;
            // A node added twice is listed twice and receives each shake twice; each removal drops
            // only one entry.
            mShakeables.add(shakeable);
        }
    }

    @Override
    public void onNodeRemoved(TransformNode child) {
        if (child instanceof Shakeable) {
            final Shakeable shakeable = (Shakeable) child;
            mShakeables.remove(shakeable);
        }
    }
}

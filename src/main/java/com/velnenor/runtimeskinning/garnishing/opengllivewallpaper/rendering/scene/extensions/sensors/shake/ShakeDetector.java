/*
 * Turns accelerometer readings into counted shakes. It compares each reading's total acceleration,
 * in multiples of standard gravity, with a threshold. Readings over the threshold are debounced
 * and numbered before the listener is told.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.extensions.sensors.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects shakes from accelerometer readings.
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * G-force, gravity included, past which a reading counts as a shake.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    /**
     * Readings this close after a shake don't count again.
     */
    private static final long SHAKE_SLOP_TIME_MS = 500;
    /**
     * The count starts over after this quiet while.
     */
    private static final long SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener mListener;
    private long mShakeTimestamp;
    private int mShakeCount;

    public interface OnShakeListener {
        void onShake(float gForceIncluGravity, int shakeCount);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by standard gravity makes a device at rest read about 1 in total, so 2.7 means
        // clearly more than gravity alone.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            // Sensor timestamps are in nanoseconds; dividing by a million gives milliseconds.
            long now = event.timestamp / 1000000;
            // Example: after a shake at 1000 ms, a reading at 1300 ms falls within 500 ms and is
            // ignored. A reading at 1600 ms becomes shake 2, and one after 3000 ms of quiet starts
            // over as shake 1.
            if (mShakeCount > 0 && mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                return;
            }
            if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                mShakeCount = 0;
            }
            mShakeTimestamp = now;
            mShakeCount++;

            if (mListener != null) {
                mListener.onShake(gForce, mShakeCount);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

/*
 * Feeds device tilt to scene nodes that implement Tiltable and to TiltAttribute instances found on
 * geometry batches. onResume resets the tilt and registers for the gyroscope, falling back to
 * gravity, and onPause unregisters. Each event updates one shared tilt array, either by
 * integrating gyroscope rates or by scaling gravity, then passes that array to every tracked
 * target; the display rotation read at construction selects the axis mapping.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.extensions.sensors.tilt;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.attributes.RenderAttribute;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.GeometryBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.TransformNode;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.extensions.SceneExtension;

import java.util.ArrayList;
import java.util.List;

public class TiltSensor implements SceneExtension, SensorEventListener {

    /**
     * Bound, in radians, on the magnitude of the integrated gyroscope tilt.
     */
    private static final double MAX_TILT = Math.PI / 2d;

    private SensorManager mSensorManager;
    private final List<Tiltable> mTiltables = new ArrayList<Tiltable>();
    private boolean mRegisteredSensor = false;
    private final float[] mTiltAxesScales;
    private int mScreenRotation;
    private float[] mTilt;
    /**
     * Zero means no gyroscope sample since the last reset, so the first sample only records its
     * timestamp.
     */
    private long mNanosOfLastUpdate;

    public TiltSensor(Context ctx, int[] deviceSize) {
        // The longer side's ratio goes on the other axis: 1080x1920 gives {1.78, 1}, and 1920x1080
        // gives {1, 1.78}.
        if (deviceSize[0] > deviceSize[1]) {
            mTiltAxesScales = new float[] { 1f, (float) deviceSize[0] / (float) deviceSize[1] };
        } else {
            mTiltAxesScales = new float[] { (float) deviceSize[1] / (float) deviceSize[0], 1f };
        }
        mSensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        mScreenRotation = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    @Override
    public void onResume() {
        // Resetting first keeps gyroscope integration from spanning the paused interval.
        reset();
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // With neither sensor present nothing is registered and the tilt stays zero.
        if (sensor == null) {
            sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            if (sensor == null) {
                return;
            }
        }
        mSensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_GAME);
        mRegisteredSensor = true;
    }

    @Override
    public void onPause() {
        if (mRegisteredSensor) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onNodeAdded(TransformNode newChild) {
        if (newChild instanceof Tiltable) {
            final Tiltable tiltable = (Tiltable) newChild;
            add(tiltable);
        }

        // A geometry batch's TiltAttribute is tracked separately from the node itself.
        if (newChild instanceof GeometryBatch) {
            final RenderAttribute renderAttribute = ((GeometryBatch) newChild)
                    .getAttribute(TiltAttribute.class);
            if (renderAttribute != null) {
                final TiltAttribute tiltAttribute = (TiltAttribute) renderAttribute;
                add(tiltAttribute);
            }
        }
    }

    @Override
    public void onNodeRemoved(TransformNode child) {
        if (child instanceof Tiltable) {
            final Tiltable tiltable = (Tiltable) child;
            remove(tiltable);
        }

        if (child instanceof GeometryBatch) {
            final RenderAttribute renderAttribute = ((GeometryBatch) child)
                    .getAttribute(TiltAttribute.class);
            if (renderAttribute != null) {
                final TiltAttribute tiltAttribute = (TiltAttribute) renderAttribute;
                remove(tiltAttribute);
            }
        }
    }

    private void add(Tiltable tiltable) {
        // Scales are pushed once, when tracking starts, and every target gets the same array.
        tiltable.setTiltAxesScales(mTiltAxesScales);
        mTiltables.add(tiltable);
    }

    private void remove(Tiltable tiltable) {
        mTiltables.remove(tiltable);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only gyroscope or gravity is ever registered, so any non-gyroscope event is treated as
        // gravity.
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            handleGyro(event);
        } else {
            handleGravity(event);
        }

        // Copied so that changes to scene membership during onTiltChanged cannot disturb this
        // loop.
        List<Tiltable> safeCopyOfTiltables = new ArrayList<Tiltable>(mTiltables);
        for (Tiltable tiltable : safeCopyOfTiltables) {
            tiltable.onTiltChanged(this.mTilt);
        }
    }

    private void handleGyro(SensorEvent event) {
        if (mNanosOfLastUpdate != 0) {
            // Timestamps are in nanoseconds: a 16,666,667 ns gap gives dT ≈ 0.0167 s, and rate
            // times dT adds radians of tilt.
            float dT = (event.timestamp - mNanosOfLastUpdate) / 1000000000f;
            // Gyroscope x and y are swapped and signed per display rotation; in natural
            // orientation, rotation about y drives tilt x.
            switch (mScreenRotation) {
                case Surface.ROTATION_90:
                    mTilt[0] += event.values[0] * dT;
                    mTilt[1] -= event.values[1] * dT;
                    break;
                case Surface.ROTATION_180:
                    mTilt[0] -= event.values[1] * dT;
                    mTilt[1] -= event.values[0] * dT;
                    break;
                case Surface.ROTATION_270:
                    mTilt[0] -= event.values[0] * dT;
                    mTilt[1] += event.values[1] * dT;
                    break;
                default:
                    mTilt[0] += event.values[1] * dT;
                    mTilt[1] += event.values[0] * dT;
                    break;
            }

            // Clamping keeps the direction: {2, 0} has magnitude 2 > π/2, so it is scaled by 0.785
            // to about {1.571, 0}.
            double tiltMagnitue = Math.sqrt(mTilt[0] * mTilt[0] + mTilt[1] * mTilt[1]);
            if (tiltMagnitue > MAX_TILT) {
                float delta = (float) (MAX_TILT / tiltMagnitue);
                mTilt[0] *= delta;
                mTilt[1] *= delta;
            }
        }
        mNanosOfLastUpdate = event.timestamp;
    }

    private void handleGravity(SensorEvent event) {
        // Gravity values replace the tilt rather than accumulate into it, scaled by 0.1, so 9.81
        // m/s² becomes about 0.98.
        switch (mScreenRotation) {
            case Surface.ROTATION_90:
                mTilt[0] = event.values[1] * 0.1f;
                mTilt[1] = event.values[0] * 0.1f;
                break;
            case Surface.ROTATION_180:
                mTilt[0] = event.values[0] * 0.1f;
                mTilt[1] = -event.values[1] * 0.1f;
                break;
            case Surface.ROTATION_270:
                mTilt[0] = -event.values[1] * 0.1f;
                mTilt[1] = -event.values[0] * 0.1f;
                break;
            default:
                mTilt[0] = -event.values[0] * 0.1f;
                mTilt[1] = +event.values[1] * 0.1f;
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void reset() {
        mNanosOfLastUpdate = 0;
        mTilt = new float[] { 0f, 0f };
    }

}

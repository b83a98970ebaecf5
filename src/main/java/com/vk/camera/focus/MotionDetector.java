/*
 * Re-triggers autofocus when the device moves. The accelerometer listener keeps a decaying sum of
 * changes in acceleration magnitude and raises motionDetected when the sum exceeds 0.3. The
 * runnable first runs 750 ms after start: it asks the host to focus if the flag is set, clears the
 * flag and reschedules itself every 1500 ms. Without an accelerometer the flag is never cleared,
 * so focus is requested every 3000 ms. stop removes both the runnable and the listener.
 */
package com.vk.camera.focus;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.vk.core.util.UiThread2;

public final class MotionDetector implements SensorEventListener, Runnable {
    private static final int START_DELAY = 750;
    private static final int MOTION_WAIT_DELAY = 1500;
    private static final int NO_MOTION_WAIT_DELAY = 3000;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private CameraPreview host;

    private float lastMagnitude;
    private float previousMagnitude;
    private float smoothedDelta;

    /**
     * Starts true, so the first pass focuses right away.
     */
    private boolean motionDetected = true;

    public MotionDetector(CameraPreview host) {
        this.host = host;

        sensorManager = (SensorManager) host.getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    private boolean isMonitoring() {
        return host.isPreviewStarted() && host.isAutoFocusEnabled();
    }

    public final void start() {
        UiThread2.postDelayed2(this, START_DELAY);
        // The listener is registered only while autofocus is enabled, but the runnable is posted
        // regardless.
        if (host.isAutoFocusEnabled() && accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public final void stop() {
        UiThread2.removeCallbacks2(this);
        if (accelerometer != null) {
            sensorManager.unregisterListener(this, accelerometer);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Events that arrive while the preview is stopped or autofocus is off are skipped and
        // leave the filter state unchanged.
        if (accelerometer.getType() != Sensor.TYPE_ACCELEROMETER || !isMonitoring()) { return; }

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        previousMagnitude = lastMagnitude;
        lastMagnitude = (float) Math.sqrt(x * x + y * y + z * z);
        float delta = lastMagnitude - previousMagnitude;

        // low-pass filtered change of the acceleration magnitude
        smoothedDelta = smoothedDelta * 0.9F + delta;

        // A single jump of 0.4 triggers at once. A steady change of 0.05 per event settles the sum
        // near 0.5 and also triggers, while a constant magnitude decays it toward zero.
        if (smoothedDelta > 0.3F) {
            motionDetected = true;
        }
    }

    @Override
    public final void run() {
        // Once monitoring has stopped, a pass does nothing and does not reschedule.
        if (isMonitoring()) {
            if (motionDetected) {
                host.startAutoFocus();
            }

            int delay = NO_MOTION_WAIT_DELAY;
            if (accelerometer != null) {
                motionDetected = false;
                delay = MOTION_WAIT_DELAY;
            }
            UiThread2.postDelayed2(this, delay);
        }
    }
}

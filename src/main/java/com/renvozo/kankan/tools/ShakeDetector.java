/*
 * Watches the accelerometer and calls every registered OnShakeListener when the reading changes
 * fast enough. Callers add listeners, then call startListening to register with the SensorManager
 * and stopListening to unregister. Both calls do nothing when ShareState.sdkVersion is DONUT or
 * lower or when no SensorManager exists. Samples that arrive within 100 ms of the last accepted
 * one are dropped, and the last accepted reading and time are kept in fields for the next
 * comparison.
 */
package com.renvozo.kankan.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.ArrayList;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;

public final class ShakeDetector implements SensorEventListener {
    float lastX;

    float lastY;

    float lastZ;

    long lastTimestamp;

    /**
     * Compared against the scaled rate of change in onSensorChanged; a larger value needs a harder
     * shake.
     */
    public int shakeThreshold = 1800;

    Context context;

    SensorManager sensorManager;

    /**
     * Instantiates a new shake detector.
     *
     * @param context
     *            the context
     */
    public ShakeDetector(final Context context) {
        this.context = context;
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        listeners = new ArrayList<OnShakeListener>();
    }

    public final void startListening() {
        DebugLog.trace();
        if (ShareState.sdkVersion <= Build.VERSION_CODES.DONUT || sensorManager == null) {
            return;
        }
        Sensor accSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accSensor != null) {
            boolean ret = sensorManager.registerListener(this, accSensor,
                    SensorManager.SENSOR_DELAY_GAME);
            if (!ret) {
                // this device does not support the specified sensor
            }
        }
    }

    public final void addListener(final OnShakeListener listener) {
        // contains uses equals, so adding the same listener twice keeps only one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void stopListening() {
        DebugLog.trace();
        if (ShareState.sdkVersion <= Build.VERSION_CODES.DONUT || sensorManager == null) {
            return;
        }
        DebugLog.trace();
        sensorManager.unregisterListener(this);
    }

    @Override
    public final void onAccuracyChanged(final Sensor arg0, final int arg1) {

    }

    @Override
    public final void onSensorChanged(final SensorEvent event) {
        long now = System.currentTimeMillis();
        long timeDiff = now - lastTimestamp;

        // lastTimestamp starts at 0, so the first event has a huge timeDiff and a rate near zero;
        // it only seeds lastX, lastY and lastZ.
        if (timeDiff >= 100) {
            lastTimestamp = now;
            // get the 3 dim value
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            float dx = x - lastX;
            float dy = y - lastY;
            float dz = z - lastZ;

            lastX = x;
            lastY = y;
            lastZ = z;

            // calculate movement
            float movement = (float) Math.sqrt(dx * dx + dy * dy + dz * dz)
                    / timeDiff * 10000.0F;
            // trigger change event
            if (movement > shakeThreshold) {
                // The rate is the length of the change per ms times 10000: a change of 20 over 100
                // ms gives 2000, which is above the default 1800.
                for (OnShakeListener listener : (ArrayList<OnShakeListener>) listeners) {
                    listener.onShake();
                }
            }
        }
    }

    ArrayList listeners;
}

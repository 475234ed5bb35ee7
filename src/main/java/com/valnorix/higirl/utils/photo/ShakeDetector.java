/*
 * Turns accelerometer readings into single shake events. start registers this object with the
 * sensor manager and stop unregisters it. In between, onSensorChanged samples at most once per 100
 * ms, measures how fast the acceleration vector changes, and drives a small state machine through
 * shakeCount and pending. A shake is reported only after two or more fast samples in a row are
 * followed by three calm ones.
 */
package com.valnorix.higirl.utils.photo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private long lastUpdate;
    private ShakeListener listener;
    private int shakeCount;
    private boolean pending;

    public interface ShakeListener {
        public void onShake();
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void start() {
        // Start disarmed, so a shake must arm the detector before onShake can be called.
        pending = false;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this, accelerometer);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    float lastX;
    float lastY;
    float lastZ;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();
            // 每秒检测10次
            if ((curTime - lastUpdate) >= 100) {
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;

                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                // This is the length of the change vector, scaled per 10 s. A change of 0.5 over
                // 100 ms gives 0.5 / 100 * 10000 = 50, which is above the threshold of 20. On the
                // first sample lastUpdate is 0, so diffTime is the whole epoch time and the sample
                // reads as calm.
                float speed = (float) (Math.sqrt((x - lastX) * (x - lastX) + (y - lastY) * (y - lastY) + (z - lastZ) * (z - lastZ)) / diffTime * 10000);

                lastX = x;
                lastY = y;
                lastZ = z;

                // negative count: consecutive fast samples; positive count: consecutive calm samples
                if (speed > 20) {
                    shakeCount = shakeCount < 0 ? (shakeCount - 1) : -1;
                    // Trace: after three calm samples, a fast one gives -1 and a second gives -2,
                    // which arms pending.
                    if (shakeCount + 2 <= 0) {
                        pending = true;
                    }
                } else {
                    shakeCount = shakeCount > 0 ? (shakeCount + 1) : 1;
                    // Calm samples then count 1, 2, 3. The third fires onShake once and disarms,
                    // so later calm samples stay silent until another shake arms it.
                    if (pending && shakeCount >= 3) {
                        pending = false;
                        if (listener != null) listener.onShake();
                    }
                }
            }
        }
    }
}

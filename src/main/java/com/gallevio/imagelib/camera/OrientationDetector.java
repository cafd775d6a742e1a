/*
 * Follows the accelerometer between start and stop and writes a coarse four-way orientation into
 * one static field that other code reads. start registers an inner listener on the default
 * accelerometer, stop removes it, and the listener maps each reading's stronger tilt axis to a
 * rotation.
 */
package com.gallevio.imagelib.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the accelerometer while started and keeps the coarse device orientation in one static
 * field that the camera screen and the renderer read.
 */
public class OrientationDetector {
    /**
     * Volatile because the sensor callback writes it while other threads read it; being static, it
     * is shared by every detector and keeps its last value after stop.
     */
    public static volatile Rotation2 orientation = Rotation2.Deg0;

    private final SensorManager sensorManager;
    private final AccelerometerListener listener = new AccelerometerListener(this);

    public OrientationDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public final void start() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A device without an accelerometer gets no listener, so the orientation stays Deg0 or
        // whatever was last set.
        if (accelerometer != null) {
            sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public final void stop() {
        sensorManager.unregisterListener(listener);
    }

    static final class AccelerometerListener implements SensorEventListener
    {
        final OrientationDetector detector;

        AccelerometerListener(final OrientationDetector detector) {
            this.detector = detector;
        }

        @Override
        public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        }

        @Override
        public final void onSensorChanged(final SensorEvent sensorEvent) {
            // Accelerometer values are in m/s².
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                final float x = sensorEvent.values[0];
                final float y = sensorEvent.values[1];
                // only a clear tilt changes the orientation; the dominant axis decides it
                if (Math.abs(x) > 3.0f || Math.abs(y) > 3.0f) {
                    if (Math.abs(x) > Math.abs(y)) {
                        if (x > 0.0f) {
                            OrientationDetector.orientation = Rotation2.Deg0;
                            return;
                        }
                        OrientationDetector.orientation = Rotation2.Deg180;
                    }
                    else if (y > 0.0f) {
                        OrientationDetector.orientation = Rotation2.Deg90;
                    }
                    else {
                        OrientationDetector.orientation = Rotation2.Deg270;
                    }
                }
            }
        }
    }
}

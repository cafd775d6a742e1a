package com.gallevio.imagelib.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Follows the accelerometer while started and keeps the coarse device orientation in one static
 * field that the camera screen and the renderer read.
 */
public class OrientationDetector {
    public static volatile Rotation2 orientation = Rotation2.Deg0;

    private final SensorManager sensorManager;
    private final OrientationDetector$1 listener = new OrientationDetector$1(this);

    public OrientationDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public final void start() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public final void stop() {
        sensorManager.unregisterListener(listener);
    }
}

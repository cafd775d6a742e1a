package com.gallevio.imagelib.camera;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Writes a single static orientation that all readers share.
 */
final class OrientationDetector$1 implements SensorEventListener
{
    final OrientationDetector detector;
    
    OrientationDetector$1(final OrientationDetector detector) {
        this.detector = detector;
    }
    
    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
    
    @Override
    public final void onSensorChanged(final SensorEvent sensorEvent) {
        // Type 1 is Sensor.TYPE_ACCELEROMETER, with values in m/s².
        if (sensorEvent.sensor.getType() == 1) {
            final float x = sensorEvent.values[0];
            final float y = sensorEvent.values[1];
            // only a clear tilt changes the orientation; the dominant axis decides it
            if (Math.abs(x) > 3.0f || Math.abs(y) > 3.0f) {
                // x 5, y 2 gives Deg0, and x -5 gives Deg180. A dominant y above 3 gives Deg90,
                // and one below -3 gives Deg270. A tie goes to y, and under 3 on both axes the
                // last orientation is kept.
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

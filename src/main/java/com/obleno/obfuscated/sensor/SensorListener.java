package com.obleno.obfuscated.sensor;

import android.hardware.SensorEvent;

import com.obleno.obfuscated.sensors.SensorType;

/**
 * Receives the sensor events that the {@link SensorCollector} fans out.
 */
public interface SensorListener {
    void onSensorChanged(SensorType sensorType, SensorEvent sensorEvent);

    void onAccuracyChanged(SensorType sensorType, int accuracy);
}

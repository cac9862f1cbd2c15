package com.obleno.obfuscated.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.obleno.obfuscated.sensors.SensorEntry;
import com.obleno.obfuscated.sensors.SensorType;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sensor hub: registers the Android sensors that its users ask for and passes their events on
 * to all listeners.
 */
public class SensorCollector {
    public static final String TAG = SensorCollector.class.getSimpleName();
    public static SensorCollector instance;

    public final SensorManager sensorManager;
    public final List<SensorListener> listeners = new CopyOnWriteArrayList<>();
    // how many users collect each sensor
    public final HashMap<SensorType, Integer> users = new HashMap<>();

    public final SensorEventListener eventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorType sensorType = SensorType.fromType(event.sensor.getType());
            for (SensorListener listener : listeners) {
                listener.onSensorChanged(sensorType, event);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            SensorType sensorType = SensorType.fromType(sensor.getType());
            for (SensorListener listener : listeners) {
                listener.onAccuracyChanged(sensorType, accuracy);
            }
        }
    };

    public SensorCollector(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized SensorCollector getInstance(Context context) {
        if (instance == null) {
            instance = new SensorCollector(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Starts the given sensors and adds the listener.
     */
    public synchronized void startCollecting(List<SensorEntry> sensors, SensorListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        for (SensorEntry entry : sensors) {
            Integer count = users.get(entry.sensorType);
            if (count != null && count > 0) {
                users.put(entry.sensorType, count + 1);
                continue;
            }
            Sensor sensor = sensorManager.getDefaultSensor(entry.sensorType.getType());
            if (sensor == null) {
                Logger.log(LoggingBehavior.ERRORS, TAG, "No sensor available for " + entry.sensorType.sensorName);
                continue;
            }
            int samplingPeriodUs = entry.settings.frequency > 0 ? 1000000 / entry.settings.frequency : SensorManager.SENSOR_DELAY_NORMAL;
            sensorManager.registerListener(eventListener, sensor, samplingPeriodUs, entry.settings.latency);
            users.put(entry.sensorType, 1);
        }
    }

    /**
     * Stops the given sensors once no other user collects them. Listeners are removed by their owners.
     */
    public synchronized void stopCollecting2(List<SensorEntry> sensors) {
        for (SensorEntry entry : sensors) {
            Integer count = users.get(entry.sensorType);
            if (count == null) {
                continue;
            }
            if (count > 1) {
                users.put(entry.sensorType, count - 1);
                continue;
            }
            users.remove(entry.sensorType);
            Sensor sensor = sensorManager.getDefaultSensor(entry.sensorType.getType());
            if (sensor != null) {
                sensorManager.unregisterListener(eventListener, sensor);
            }
        }
    }

    /**
     * Converts an event into one sample of the sonar upload.
     */
    public static Object toSensorData(SensorEvent event) {
        HashMap<String, Object> sample = new HashMap<>();
        sample.put("timestamp", event.timestamp);
        sample.put("accuracy", event.accuracy);
        sample.put("values", event.values.clone());
        return sample;
    }
}

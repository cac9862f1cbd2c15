/*
 * Lists the sensor kinds the SDK knows, each with a lowercase name for matching configuration
 * text, and links them to integer type codes through BY_TYPE, which is built once at class load.
 * Which codes get entries depends on the device's API level, so lookups by code and by constant
 * can give different answers on different releases. fromName matches names ignoring case.
 */
package com.obleno.obfuscated.sensors;

import android.os.Build;

import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public enum SensorType {
    ACCELEROMETER("accelerometer"),
    LINEAR_ACCELEROMETER("linear_accelerometer"),
    ACCELEROMETER_UNCALIBRATED("accelerometer_uncalibrated"),
    MAGNETIC_FIELD("magnetic_field"),
    ORIENTATION("orientation"),
    GYROSCOPE("gyroscope"),
    LIGHT("light"),
    PRESSURE("pressure"),
    TEMPERATURE("temperature"),
    INTERNAL_TEMPERATURE("internal_temperature"),
    PROXIMITY("proximity"),
    GRAVITY("gravity"),
    ROTATION_VECTOR("rotation_vector"),
    RELATIVE_HUMIDITY("relative_humidity"),
    AMBIENT_TEMPERATURE("ambient_temperature"),
    MAGNETIC_FIELD_UNCALIBRATED("magnetic_field_uncalibrated"),
    GAME_ROTATION_VECTOR("game_rotation_vector"),
    GYROSCOPE_UNCALIBRATED("gyroscope_uncalibrated"),
    SIGNIFICANT_MOTION("significant_motion"),
    STEP_DETECTOR("step_detector"),
    STEP_COUNTER("step_counter"),
    GEOMAGNETIC_ROTATION_VECTOR("geomagnetic_rotation_vector"),
    HEART_RATE("heart_rate"),
    TILT_DETECTOR("tilt_detector"),
    WAKE_GESTURE("wake_gesture"),
    GLANCE_GESTURE("glance_gesture"),
    SENSOR_SYNC("sensor_sync"),
    PICK_UP_GESTURE("pick_up_gesture"),
    DOUBLE_TAP("double_tap"),
    DOUBLE_TWIST("double_twist"),
    HEART_BEAT("heart_beat"),
    LOW_LATENCY_OFFBODY_DETECT("low_latency_offbody"),
    DEVICE_ORIENTATION("device_orientation"),
    MOTION_DETECT("motion"),
    POSE_6DOF("pose_6dof"),
    STATIONARY_DETECT("stationary_detect"),
    MICROPHONE("microphone");
    
    /**
     * Read-only map from type code to constant; WAKE_GESTURE and GLANCE_GESTURE never get an
     * entry.
     */
    public static final Map<Integer, SensorType> BY_TYPE;
    /**
     * -1 until getType finds this constant in BY_TYPE; only non-negative codes are served from
     * this cache.
     */
    public int cachedType = -1;
    public String sensorName;

    static {
        HashMap hashMap = new HashMap();
        hashMap.put(1, ACCELEROMETER);
        hashMap.put(10, LINEAR_ACCELEROMETER);
        hashMap.put(2, MAGNETIC_FIELD);
        hashMap.put(3, ORIENTATION);
        hashMap.put(4, GYROSCOPE);
        hashMap.put(5, LIGHT);
        hashMap.put(6, PRESSURE);
        hashMap.put(7, TEMPERATURE);
        hashMap.put(8, PROXIMITY);
        hashMap.put(9, GRAVITY);
        hashMap.put(11, ROTATION_VECTOR);
        hashMap.put(12, RELATIVE_HUMIDITY);
        hashMap.put(13, AMBIENT_TEMPERATURE);
        hashMap.put(65536, INTERNAL_TEMPERATURE);
        hashMap.put(22, TILT_DETECTOR);
        hashMap.put(65537, SENSOR_SYNC);
        hashMap.put(25, PICK_UP_GESTURE);
        hashMap.put(65539, DOUBLE_TAP);
        hashMap.put(27, DEVICE_ORIENTATION);
        hashMap.put(65538, DOUBLE_TWIST);
        // Each nested check adds codes only from API 18, 19, 20, 24 and 26 on; on API 23, for
        // example, HEART_BEAT has no entry, so fromType(31) gives null and HEART_BEAT.getType()
        // gives -2.
        if (Build.VERSION.SDK_INT >= 18) {
            hashMap.put(14, MAGNETIC_FIELD_UNCALIBRATED);
            hashMap.put(15, GAME_ROTATION_VECTOR);
            hashMap.put(16, GYROSCOPE_UNCALIBRATED);
            hashMap.put(17, SIGNIFICANT_MOTION);
            if (Build.VERSION.SDK_INT >= 19) {
                hashMap.put(18, STEP_DETECTOR);
                hashMap.put(19, STEP_COUNTER);
                hashMap.put(20, GEOMAGNETIC_ROTATION_VECTOR);
                if (Build.VERSION.SDK_INT >= 20) {
                    hashMap.put(21, HEART_RATE);
                    if (Build.VERSION.SDK_INT >= 24) {
                        hashMap.put(31, HEART_BEAT);
                        hashMap.put(30, MOTION_DETECT);
                        hashMap.put(29, STATIONARY_DETECT);
                        hashMap.put(28, POSE_6DOF);
                        if (Build.VERSION.SDK_INT >= 26) {
                            hashMap.put(34, LOW_LATENCY_OFFBODY_DETECT);
                            hashMap.put(35, ACCELEROMETER_UNCALIBRATED);
                        }
                    }
                }
            }
        }
        // MICROPHONE is added on every API level, under a negative key.
        hashMap.put(-1000000, MICROPHONE);
        BY_TYPE = Collections.unmodifiableMap(hashMap);
    }

    SensorType(String name) {
        this.sensorName = name;
    }

    /**
     * Finds this constant's code by scanning BY_TYPE, then caches it. MICROPHONE stores -1000000,
     * which fails both the cached >= 0 test and the final < 0 test, so each call rescans and
     * returns -2.
     */
    public int getType() {
        int cached = this.cachedType;
        if (cached >= 0) {
            return cached;
        }
        Iterator<Map.Entry<Integer, SensorType>> it = BY_TYPE.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Map.Entry<Integer, SensorType> next = it.next();
            if (this == next.getValue()) {
                this.cachedType = next.getKey().intValue();
                break;
            }
        }
        // Unmapped types report -2 without caching it.
        if (this.cachedType < 0) {
            return -2;
        }
        return this.cachedType;
    }

    /**
     * Returns null for a code with no entry on this device's API level.
     */
    public static SensorType fromType(int type) {
        return BY_TYPE.get(Integer.valueOf(type));
    }

    /**
     * Strips line breaks, then compares case-insensitively with each sensorName, so "Gyroscope"
     * gives GYROSCOPE and "motion" matches MOTION_DETECT; empty text or no match gives null.
     */
    public static SensorType fromName(String name) {
        String stripLineBreaks = InteractiveAdsUtils.stripLineBreaks(name);
        if (stripLineBreaks != null && !stripLineBreaks.isEmpty()) {
            for (SensorType sensorType : values()) {
                if (stripLineBreaks.equalsIgnoreCase(sensorType.sensorName)) {
                    return sensorType;
                }
            }
            return null;
        }
        return null;
    }
}

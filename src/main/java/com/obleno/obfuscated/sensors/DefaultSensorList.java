/*
 * Default sensor configuration: one accelerometer entry with frequency 45 and latency 0.
 */
package com.obleno.obfuscated.sensors;

import java.util.ArrayList;

public final class DefaultSensorList extends ArrayList<SensorEntry> {
    public DefaultSensorList() {
        add(new SensorEntry(SensorType.ACCELEROMETER, new SensorSettings(45, 0)));
    }
}

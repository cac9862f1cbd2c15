package com.obleno.obfuscated.sonardata;

import android.content.Context;

import java.util.HashMap;

public final class BatteryInfo extends HashMap<String, Object> {
    public final Context context;

    /**
     * Level, status and charging are read once here; the map never refreshes them later.
     */
    public BatteryInfo(Context context) {
        this.context = context;
        put("level", DeviceInfo.getBatteryLevel(this.context));
        put("status", DeviceInfo.getBatteryPlugType(this.context));
        put("charging", DeviceInfo.isCharging(this.context));
    }
}

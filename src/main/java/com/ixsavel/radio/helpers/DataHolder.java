package com.ixsavel.radio.helpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder for objects handed between components that cannot go through a Bundle
 * (the stream list of the player, the stations, the newest timeline content).
 */
public class DataHolder {

    private static final DataHolder INSTANCE = new DataHolder();

    private final Map<String, Object> data = new HashMap<>();

    private DataHolder() {
    }

    public static DataHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void save(String key, Object object) {
        data.put(key, object);
    }

    public synchronized Object retrieve(String key) {
        return data.get(key);
    }
}

package com.obleno.obfuscated.sonardata;

import android.content.Context;
import android.media.AudioManager;

import java.util.HashMap;

public final class AudioLevelInfo extends HashMap<String, Object> {
    public final Context context;

    public AudioLevelInfo(Context context) {
        this.context = context;
        put("jackPlugged", DeviceInfo.isWiredHeadsetOn2(this.context));
        AudioManager audioManager = (AudioManager) this.context.getSystemService("audio");
        int streamMaxVolume = audioManager.getStreamMaxVolume(3);
        // Stream 3 is the music stream. Level is a ratio from 0.0 (muted) to 1.0 (max), e.g. 7 of
        // 15 gives about 0.47.
        put("level", ((double) audioManager.getStreamVolume(3)) / ((double) streamMaxVolume));
    }
}

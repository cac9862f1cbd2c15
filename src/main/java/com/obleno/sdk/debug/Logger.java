package com.obleno.sdk.debug;

import android.util.Log;

import com.obleno.obfuscated.monitoring.SdkMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the SDK's messages; events with a category also go to the SDK monitoring when it is enabled for that category.
 */
public class Logger {

    public enum Category {
        AD_BREAK_DETECTION,
        APP_LIFE_CYCLE,
        AUDIO_STREAM_ACCESS,
        CB_ADS,
        DYNAMIC,
        FETCHING_ADS,
        POOLING,
        REPORTING_ADS,
        ZC_ACCESS
    }

    public static void log(LoggingBehavior behavior, String tag, String message) {
        if (message == null) {
            message = "null";
        }
        switch (behavior) {
            case ERRORS:
            case DEVELOPER_ERRORS:
                Log.e(tag, message);
                break;
            case NETWORK_REQUESTS:
                Log.d(tag, message);
                break;
            default:
                Log.i(tag, message);
                break;
        }
    }

    public static void log(LoggingBehavior behavior, String tag, String eventId, Category category) {
        log(behavior, tag, eventId, category, null, null);
    }

    public static void log(LoggingBehavior behavior, String tag, String eventId, Category category, String message) {
        log(behavior, tag, eventId, category, message, null);
    }

    public static void log(LoggingBehavior behavior, String tag, String eventId, Category category, Map<String, ?> extra) {
        log(behavior, tag, eventId, category, null, extra);
    }

    public static void log(LoggingBehavior behavior, String tag, String eventId, Category category, String message, Map<String, ?> extra) {
        StringBuilder text = new StringBuilder(eventId);
        if (message != null) {
            text.append(": ").append(message);
        }
        if (extra != null) {
            text.append(' ').append(extra);
        }
        log(behavior, tag, text.toString());

        if (SdkMonitor.isEnabled() && SdkMonitor.categories.contains(category.name())) {
            Map<String, Object> data = new HashMap<>();
            if (extra != null) {
                data.putAll(extra);
            }
            data.put("id", eventId);
            data.put("category", category.name());
            if (message != null) {
                data.put("message", message);
            }
            SdkMonitor.sendEvent(data);
        }
    }
}

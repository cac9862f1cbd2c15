package com.obleno.obfuscated.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities and tells its listeners when the app comes to the foreground or goes to the background.
 */
public class AdEventHub implements Application.ActivityLifecycleCallbacks {

    public static AdEventHub instance = new AdEventHub();

    public interface Listener {
        void onRefresh();

        void onStop();
    }

    public interface AppLifecycleCallback {
        void onForeground();

        void onBackground();
    }

    public boolean isInForeground = false;
    public int startedActivities = 0;
    public List<Listener> listeners = new ArrayList<>();
    public List<AppLifecycleCallback> callbacks = new ArrayList<>();

    public void registerCallback(AppLifecycleCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (!isInForeground) {
            isInForeground = true;
            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "app_foreground", Logger.Category.APP_LIFE_CYCLE);
            for (AppLifecycleCallback callback : new ArrayList<>(callbacks)) {
                callback.onForeground();
            }
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onRefresh();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        if (startedActivities <= 0 && isInForeground) {
            startedActivities = 0;
            isInForeground = false;
            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "app_background", Logger.Category.APP_LIFE_CYCLE);
            for (AppLifecycleCallback callback : new ArrayList<>(callbacks)) {
                callback.onBackground();
            }
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onStop();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

package com.obleno.obfuscated.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Holds the activity that is in front, for the interactive ads that need one.
 */
public class ActivityHolder implements Application.ActivityLifecycleCallbacks {
    public Activity activity;

    public ActivityHolder(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }
}

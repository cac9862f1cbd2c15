/*
 * Starts an AWS Mobile Analytics session for the app and keeps it in step with activity changes.
 * The constructor resolves the region, builds the manager with Cognito caching credentials, then
 * registers the lifecycle callbacks. The callbacks pause the session and submit queued events when
 * an activity pauses, and resume the session when one resumes. A setup failure is logged rather
 * than thrown, which leaves analyticsManager null.
 */
package com.obleno.obfuscated.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obleno.obfuscated.monitoringservices.MonitoringService;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsConfig;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.regions.Regions;

public class MobileAnalyticsTracker implements MonitoringService {
    public MobileAnalyticsManager analyticsManager;
    /**
     * Default region, kept when the given name cannot be resolved; the constructor's error message
     * reports this value.
     */
    public Regions region = Regions.US_EAST_1;
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // The field is public and can be null, so each callback checks it before touching the
            // session.
            if (MobileAnalyticsTracker.this.analyticsManager != null) {
                MobileAnalyticsTracker.this.analyticsManager.getSessionClient().pauseSession();
                // Submission follows the pause, so events queued while the activity was visible
                // are handed to the event client at every pause.
                MobileAnalyticsTracker.this.analyticsManager.getEventClient().submitEvents();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (MobileAnalyticsTracker.this.analyticsManager != null) {
                MobileAnalyticsTracker.this.analyticsManager.getSessionClient().resumeSession();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    };

    public MobileAnalyticsTracker(Application appContext, String appId, String identityPoolId, String regionName, boolean allowsWanDelivery) {
        try {
            // Regions.fromName throws for a name it does not know; the catch keeps US_EAST_1 and
            // logs the reason.
            this.region = Regions.fromName(regionName);
        } catch (Throwable th) {
            Logger.log(LoggingBehavior.ERRORS, MobileAnalyticsTracker.class.getSimpleName(), TextUtils2.builder("Invalid region for ").append(MobileAnalyticsTracker.class.getSimpleName()).append(": ").append(th.getMessage()).append(". Switching to default region: ").append(this.region.getName()).toString());
        }
        try {
            // The same region feeds both the manager and the Cognito provider, and WAN delivery
            // follows the caller's flag.
            this.analyticsManager = MobileAnalyticsManager.getOrCreateInstance(appContext.getApplicationContext(), appId, this.region, new CognitoCachingCredentialsProvider(appContext.getApplicationContext(), identityPoolId, this.region), new AnalyticsConfig().withAllowsWANDelivery(allowsWanDelivery), null);
            // Registration comes after the manager is built, so if creation throws, the callbacks
            // are never installed.
            appContext.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        } catch (Throwable th2) {
            TextUtils2.logWithMessage(th2, TextUtils2.builder("Could not start ").append(MobileAnalyticsTracker.class.getSimpleName()).append(" with reason: "), LoggingBehavior.ERRORS, MobileAnalyticsTracker.class.getSimpleName());
        }
    }
}

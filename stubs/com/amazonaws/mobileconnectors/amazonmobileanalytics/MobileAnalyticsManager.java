// Stand-in for AWS Mobile Analytics (aws-android-sdk-mobileanalytics, not served; the service can't be reached
// here): one manager per app id whose event client keeps the recorded events until they are submitted, and
// whose session client pauses and resumes the session. Submitting hands the events to the log, not to AWS.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileAnalyticsManager {
    private static final String TAG = "MobileAnalyticsManager";
    private static final Map<String, MobileAnalyticsManager> instances = new HashMap<>();

    private final EventClient eventClient = new EventClient();
    private final SessionClient sessionClient = new SessionClient();

    private MobileAnalyticsManager() {
    }

    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId, Regions region,
            AWSCredentialsProvider credentialsProvider, AnalyticsConfig config, Object initializationListener) {
        MobileAnalyticsManager manager = instances.get(appId);
        if (manager == null) {
            manager = new MobileAnalyticsManager();
            instances.put(appId, manager);
        }
        return manager;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public static class EventClient {
        private final List<AnalyticsEvent> recorded = new ArrayList<>();

        public AnalyticsEvent createEvent(String eventType) {
            return new AnalyticsEvent(eventType);
        }

        public synchronized void recordEvent(AnalyticsEvent event) {
            recorded.add(event);
        }

        public synchronized void submitEvents() {
            for (AnalyticsEvent event : recorded) {
                Log.d(TAG, "submit " + event);
            }
            recorded.clear();
        }
    }

    public static class SessionClient {
        private boolean paused;

        public void pauseSession() {
            paused = true;
        }

        public void resumeSession() {
            paused = false;
        }
    }
}

package com.obleno.obfuscated.sonar;

import android.content.Context;

import com.obleno.obfuscated.settings.SdkSettings;
import com.obleno.obfuscated.sonardata.DeviceInfo;
import com.obleno.obfuscated.sonardata.SensorCollector;
import com.obleno.obfuscated.sonardata.SonarCategory;
import com.obleno.obfuscated.sonardata.SonarUserProfile;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.obfuscated.tracking2.AdBreakManager;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the sonar data collection: polling reports, dynamic sensor data, device tracking and the user profile,
 * each sent to its endpoint under the zero-config sonar base URL.
 */
public class SonarManager {
    public static final String TAG = "OblenoSonar";
    public static SonarManager instance;

    public Context context;
    public SonarConfig config;
    public SensorCollector collector;
    public Timer trackingTimer;
    public volatile SonarUserProfile profileStorage;
    // start() was called
    public boolean initialized;
    // the self-declared data was uploaded
    public boolean enabled;

    /**
     * Which sonar uploads are on.
     */
    public class SonarConfig {
        public boolean predictionEnabled;
        public boolean dynamicEnabled;
        public boolean pollingEnabled;
        public boolean trackingEnabled;
    }

    public static synchronized SonarManager getInstance() {
        if (instance == null) {
            instance = new SonarManager();
        }
        return instance;
    }

    public synchronized void start(Context context, AdBreakManager adBreakManager, SonarConfig config) {
        if (initialized) {
            return;
        }
        this.context = context;
        this.config = config;
        collector = new SensorCollector(context);
        collector.uploader = com.obleno.obfuscated.sensor.SensorCollector.getInstance(context);
        collector.registerAdListener(adBreakManager);
        initialized = true;

        if (config.predictionEnabled) {
            OblenoSDK.OBLENO_SONAR_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    String body = sendRequest(SonarCategory.PROFILE, DeviceInfo.getBaseInfo());
                    if (body != null) {
                        SonarUserProfile profile = new SonarUserProfile();
                        profile.parse(body);
                        profileStorage = profile;
                    }
                }
            });
        }
        if (config.trackingEnabled) {
            long interval = SdkSettings.getInstance().getSonarTrackingInterval();
            trackingTimer = new Timer();
            trackingTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    sendRequest(SonarCategory.TRACKING, DeviceInfo.getDeviceInfo(SonarManager.this.context));
                }
            }, 0, interval);
        }
    }

    /**
     * Starts the polling reports and the dynamic sensor collection, unless they run already.
     */
    public synchronized void startCollecting() {
        if (!initialized || collector.adActive.get()) {
            return;
        }
        collector.adActive.set(true);
        if (config.pollingEnabled) {
            collector.scheduleMusicCheck(SdkSettings.getInstance().sonarPollingInterval);
        }
        if (config.dynamicEnabled) {
            collector.startReporting();
        }
        Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "sonar collection started");
    }

    /**
     * Stops the polling reports and the dynamic sensor collection (no music is playing).
     */
    public synchronized void stopCollecting() {
        if (!initialized || !collector.adActive.get()) {
            return;
        }
        collector.adActive.set(false);
        collector.cancelCheckTimer();
        collector.stop();
        Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "sonar collection stopped");
    }

    /**
     * Posts the data as JSON to the endpoint of the category.
     *
     * @return the response body, or null if the request failed
     */
    public static String sendRequest(SonarCategory category, HashMap<String, Object> data) {
        String url = SdkSettings.getInstance().getSonarBaseUrl() + getEndpoint(category);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(new JSONObject(data).toString().getBytes("UTF-8"));
            out.close();
            int responseCode = connection.getResponseCode();
            Logger.log(LoggingBehavior.NETWORK_REQUESTS, TAG, "POST " + url + " returned HTTP " + responseCode);
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return InteractiveAdsUtils.readStreamToString(connection.getInputStream(), 1024, "UTF-8");
        } catch (Exception e) {
            TextUtils2.logException(e, TextUtils2.builderOf("sonar " + category + " upload failed: "), LoggingBehavior.ERRORS, TAG);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String getEndpoint(SonarCategory category) {
        switch (category) {
            case PROFILE:
                return "/profile";
            case DYNAMIC:
                return "/dynamic";
            case TRACKING:
                return "/tracking";
            case SELF_DECLARED:
                return "/train";
            default:
                return "/pooling";
        }
    }
}

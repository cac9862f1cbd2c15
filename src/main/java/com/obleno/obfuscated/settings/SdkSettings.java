/*
 * Holds the SDK's runtime settings in one shared instance, backed by Android SharedPreferences.
 * load reads every scalar setting from the preferences file, or uses a built-in default, and then
 * bounds the numbers through clampValues. requestZeroConfig fetches an XML document on a
 * background executor and hands its text to parseZeroConfig, which overwrites the fields, stages
 * the raw values in a preferences editor, clamps again and applies the edit. XML-valued settings
 * are stored as serialized node lists and turned back into objects only when a getter asks;
 * sensors and interactive-ads variables are cached, while monitoring and geo-activation settings
 * are parsed again on each call.
 */
package com.obleno.obfuscated.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.obleno.obfuscated.detection.DefaultConfigList;
import com.obleno.obfuscated.detection.DetectionConfig;
import com.obleno.obfuscated.sonardata.PayloadFormat;
import com.obleno.obfuscated.geo.GeoActivationConfig;
import com.obleno.obfuscated.interaction.InteractionType;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.interactive3.XmlUtils;
import com.obleno.obfuscated.sensors.DefaultSensorList;
import com.obleno.obfuscated.sensors.SensorEntry;
import com.obleno.obfuscated.session.AdSessionManager;
import com.obleno.obfuscated.session.AdSessionManager.ZeroConfigCallback;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Callers are expected to go through getInstance and call load before any getter or
 * parseZeroConfig, because prefs is assigned only in load and every preferences read or edit
 * dereferences it.
 */
public class SdkSettings {

    /**
     * Creates the instance lazily on first call and returns that same object on every later call;
     * the static field is public, so code elsewhere can also replace it.
     */
    public static SdkSettings getInstance() {
        if(instance == null) {
            instance = new SdkSettings();
        }
        return instance;
    }

    public int getFallbackRefreshInterval() {
        return fallbackRefreshInterval;
    }

    /**
     * Reads the serialized monitoring node list saved by parseZeroConfig and parses it again on
     * every call, with no cache. It returns null when nothing was stored or when parsing throws;
     * the exception is logged, not rethrown.
     */
    public NodeList getMonitoringSettings() {
        NodeList result = null;
        String monitoringSettings = prefs.getString(MONITORING_SETTINGS, "");
        if (!monitoringSettings.isEmpty()) {
            try {
                NodeList nodes = XmlUtils.parseNodes(monitoringSettings);
                result = nodes;
            } catch (Exception e) {
                TextUtils2.logExceptionString(e, TextUtils2.builderOf("SDKMonitorConfig Exception: "), LoggingBehavior.ERRORS, "com.obleno.obfuscated.a.b");
            }
        }
        return result;
    }

    /**
     * Builds the sensor list once and caches it in the sensors field. load resets that field to
     * null, so a list saved later by parseZeroConfig is picked up only after the next load.
     */
    public List<SensorEntry> getSensors() {
        if (sensors == null) {
            String sonarSensors = prefs.getString(SONAR_SENSORS, "");
            if (!sonarSensors.isEmpty()) {
                try {
                    sensors = SensorEntry.parseList(XmlUtils.parseNodes(sonarSensors));
                } catch (Exception e) {
                    TextUtils2.logExceptionString(e, TextUtils2.builderOf("SensorInfoList Exception: "), LoggingBehavior.ERRORS, "com.obleno.obfuscated.a.b");
                }
            }
            // default value (fallback)
            if (sensors == null || sensors.size() == 0) {
                // Taken both when nothing is stored or parsing failed, and when the stored XML
                // parsed to an empty list, so callers never get null or an empty list.
                sensors = new DefaultSensorList();
            }
        }
        return sensors;
    }

    /**
     * The shared instance returned by getInstance; it is null until the first getInstance call.
     */
    public static SdkSettings instance;

    /**
     * Assigned only inside parseZeroConfig, which opens a new editor per parse and applies it once
     * at the end of that parse.
     */
    public SharedPreferences.Editor editor;
    /**
     * Assigned in load from the private preferences file; it stays null until load has run.
     */
    public SharedPreferences prefs;

    /**
     * The scalar settings below start with values from load (stored value or default) and are
     * overwritten by parseZeroConfig for each tag the response contains; clampValues then bounds
     * most of the numeric ones.
     */
    public boolean metricsEnabled;
    public String metricsUrl;
    public boolean geolocationEnabled;
    public boolean interactiveAdsEnabled;
    public boolean interactiveAdsGrServiceEnabledForNativeShake;
    public int fallbackRefreshInterval;
    public int timeoutCompanionRequest;
    public int impressionRequestsTimeout;
    public int uniqueHostImpressionRequestIntervalMs;
    public int impressionRequestsMaxIntervalMs;
    public int impressionRequestsQueueByteSize;
    public int impressionRequestsMaxAgeHours;

    public boolean sonarEnabled;
    public boolean sonarProfileEnabled;
    public boolean sonarSelfDeclaredEnabled;
    public boolean sonarTrackingEnabled;
    public String sonarBaseUrl;
    public long sonarDynamicUploadInterval;
    public long sonarPollingInterval;
    public long sonarPollingAdBreakInterval;
    public long sonarDynamicCollectTime;
    public long sonarDynamicCheckInterval;
    /**
     * Not read by load or parseZeroConfig, so unless other code sets it, it holds its float
     * default of 0.0 until clampValues raises it.
     */
    public float sonarSampleRate;
    public long sonarTrackingInterval;
    /**
     * Cache for getSensors; null means it has not been built since the last load.
     */
    public List<SensorEntry> sensors;
    public int maxWrapperRedirects;
    public int gpsDecimalNumbers;
    public boolean dfpSupportEnabled;
    public long gpsUpdateInterval;
    /**
     * Kept non-null by clampValues, which falls back to JSON; the log in parseZeroConfig reads its
     * label without a null check.
     */
    public PayloadFormat globalDataFormat;
    /**
     * May remain null, because load passes null as the default label and clampValues does not
     * replace it.
     */
    public PayloadFormat dynamicDataFormat;
    /**
     * Cache for getInteractiveAdsVariables; load sets it back to null.
     */
    public List<DetectionConfig> interactiveAdsVariables;

    /**
     * Each key below serves two purposes: it is a SharedPreferences key, and it is the XML tag
     * name that parseZeroConfig searches for in the response.
     */
    private static final String MONITORING_SETTINGS = "sdk-monitoring-settings";
    private static final String INTERACTIVE_ADS_ENABLED = "sdk-interactive-ads-enabled";
    private static final String INTERACTIVE_ADS_VARIABLES = "sdk-interactive-ads-variables";
    private static final String INTERACTIVE_ADS_GRSERVICE_ENABLED_FOR_NATIVE_SHAKE = "sdk-interactive-ads-grservice-enabled-for-native-shake";
    private static final String SONAR_ENABLED = "sdk-sonar-enabled";
    private static final String METRICS_ENABLED = "sdk-metrics-enabled";
    private static final String METRICS_URL = "sdk-metrics-url";
    private static final String GEOLOCATION_ENABLED = "sdk-geolocation-enabled";
    private static final String FALLBACK_REFRESH_INTERVAL = "sdk-fallback-refresh-interval";
    private static final String TIMEOUT_COMPANION_REQUEST = "sdk-timeout-companion-request";
    private static final String IMPRESSION_REQUESTS_TIMEOUT = "sdk-impression-requests-timeout";
    private static final String UNIQUE_HOST_IMPRESSION_REQUEST_INTERVAL_MS = "sdk-unique-host-impression-request-interval-ms";
    private static final String IMPRESSION_REQUESTS_MAX_INTERVAL_MS = "sdk-impression-requests-max-interval-ms";
    private static final String IMPRESSION_REQUESTS_QUEUE_BYTE_SIZE = "sdk-impression-requests-queue-byte-size";
    private static final String IMPRESSION_REQUESTS_MAX_AGE_HOURS = "sdk-impression-requests-max-age-hours";

    private static final String SONAR_DYNAMIC_UPLOAD_INTERVAL = "sdk-sonar-dynamic-upload-interval";
    private static final String SONAR_POLLING_INTERVAL = "sdk-sonar-polling-interval";
    private static final String SONAR_POLLING_AD_BREAK_INTERVAL = "sdk-sonar-polling-ad-break-interval";
    private static final String SONAR_DYNAMIC_COLLECT_TIME = "sdk-sonar-dynamic-collect-time";
    private static final String SONAR_DYNAMIC_CHECK_INTERVAL = "sdk-sonar-dynamic-check-interval";
    private static final String SONAR_BASE_URL = "sdk-sonar-base-url";
    private static final String SONAR_PROFILE_ENABLED = "sdk-sonar-profile-enabled";
    private static final String SONAR_SELF_DECLARED_ENABLED = "sdk-sonar-self-declared-enabled";
    private static final String SONAR_TRACKING_ENABLED = "sdk-sonar-tracking-enabled";
    private static final String SONAR_TRACKING_INTERVAL = "sdk-sonar-tracking-interval";

    private static final String SONAR_SENSORS = "sdk-sonar-sensors";

    private static final String MAX_WRAPPER_REDIRECTS = "sdk-max-wrapper-redirects";

    private static final String GPS_DECIMAL_NUMBERS = "sdk-gps-decimal-numbers";

    private static final String ENABLE_DFP_SUPPORT = "sdk-enable-dfp-support";

    private static final String GPS_UPDATE_INTERVAL = "sdk-gps-update-interval";

    private static final String SONAR_GLOBAL_DATA_FORMAT = "sdk-sonar-global-data-format";

    private static final String SONAR_DYNAMIC_DATA_FORMAT = "sdk-sonar-dynamic-data-format";

    private static final String DYNAMIC_GEO_ACTIVATION = "sdk-dynamic-geo-activation";

    /**
     * The order of this array is the order in which parseZeroConfig visits tags. The literal key
     * near the end is looked up like the others, but no branch in parseZeroConfig matches it, so
     * its value is read and then dropped.
     */
    public final String[] settingKeys = new String[]{
            MONITORING_SETTINGS,
            INTERACTIVE_ADS_ENABLED,
            INTERACTIVE_ADS_VARIABLES,
            INTERACTIVE_ADS_GRSERVICE_ENABLED_FOR_NATIVE_SHAKE,
            SONAR_ENABLED,
            METRICS_ENABLED,
            METRICS_URL,
            GEOLOCATION_ENABLED,
            FALLBACK_REFRESH_INTERVAL,
            TIMEOUT_COMPANION_REQUEST,
            IMPRESSION_REQUESTS_TIMEOUT,
            UNIQUE_HOST_IMPRESSION_REQUEST_INTERVAL_MS,
            IMPRESSION_REQUESTS_MAX_INTERVAL_MS,
            IMPRESSION_REQUESTS_QUEUE_BYTE_SIZE,
            IMPRESSION_REQUESTS_MAX_AGE_HOURS,
            SONAR_DYNAMIC_UPLOAD_INTERVAL,
            SONAR_POLLING_INTERVAL,
            SONAR_POLLING_AD_BREAK_INTERVAL,
            SONAR_DYNAMIC_COLLECT_TIME,
            SONAR_DYNAMIC_CHECK_INTERVAL,
            SONAR_BASE_URL,
            SONAR_PROFILE_ENABLED,
            SONAR_SELF_DECLARED_ENABLED,
            SONAR_TRACKING_ENABLED,
            SONAR_TRACKING_INTERVAL,
            SONAR_SENSORS,
            MAX_WRAPPER_REDIRECTS,
            GPS_DECIMAL_NUMBERS,
            ENABLE_DFP_SUPPORT,
            GPS_UPDATE_INTERVAL,
            SONAR_GLOBAL_DATA_FORMAT,
            SONAR_DYNAMIC_DATA_FORMAT,
            "sdk-sonar-applist-collection",
            DYNAMIC_GEO_ACTIVATION,
    };

    /**
     * Parses the stored geo-activation XML again on every call and returns null when nothing is
     * stored or when parsing throws; there is no default object.
     */
    public GeoActivationConfig getDynamicGeoActivation() {
        String dynamicGeoActivation = prefs.getString(DYNAMIC_GEO_ACTIVATION, "");

        if (!dynamicGeoActivation.isEmpty()) {
            try {
                NodeList nodes = XmlUtils.parseNodes(dynamicGeoActivation);
                return GeoActivationConfig.parse(nodes);
            } catch (Exception e) {
                TextUtils2.logExceptionString(e, TextUtils2.builderOf("DynamicGeoActivation Exception: "), LoggingBehavior.ERRORS, "com.obleno.obfuscated.a.b");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Must run before the getters, because it assigns prefs. A key that is missing falls back to
     * the literal default beside it; for example, with no stored fallback interval the field
     * becomes 30000.
     */
    public void load(Context context) {
        // MODE_PRIVATE makes the file readable only by this app, and parseZeroConfig writes into
        // the same named file.
        prefs = context.getSharedPreferences("OblenoSDKPrefs", Context.MODE_PRIVATE);

        interactiveAdsEnabled = prefs.getBoolean(INTERACTIVE_ADS_ENABLED, true);
        interactiveAdsGrServiceEnabledForNativeShake = prefs.getBoolean(INTERACTIVE_ADS_GRSERVICE_ENABLED_FOR_NATIVE_SHAKE, false);
        geolocationEnabled = prefs.getBoolean(GEOLOCATION_ENABLED, true);
        metricsEnabled = prefs.getBoolean(METRICS_ENABLED, false);
        metricsUrl = prefs.getString(METRICS_URL, "http://metricsupdater.obleno.com/metrics/sdk_update");
        fallbackRefreshInterval = prefs.getInt(FALLBACK_REFRESH_INTERVAL, 30000);
        timeoutCompanionRequest = prefs.getInt(TIMEOUT_COMPANION_REQUEST, 5000);
        impressionRequestsTimeout = prefs.getInt(IMPRESSION_REQUESTS_TIMEOUT, 5000);
        uniqueHostImpressionRequestIntervalMs = prefs.getInt(UNIQUE_HOST_IMPRESSION_REQUEST_INTERVAL_MS, 30000);
        impressionRequestsMaxIntervalMs = prefs.getInt(IMPRESSION_REQUESTS_MAX_INTERVAL_MS, 100000);
        impressionRequestsQueueByteSize = prefs.getInt(IMPRESSION_REQUESTS_QUEUE_BYTE_SIZE, 5000000);
        impressionRequestsMaxAgeHours = prefs.getInt(IMPRESSION_REQUESTS_MAX_AGE_HOURS, 720);

        sonarEnabled = prefs.getBoolean(SONAR_ENABLED, false);
        sonarBaseUrl = prefs.getString(SONAR_BASE_URL, "");
        sonarProfileEnabled = prefs.getBoolean(SONAR_PROFILE_ENABLED, true);

        sonarDynamicUploadInterval = prefs.getLong(SONAR_DYNAMIC_UPLOAD_INTERVAL, 30000);
        sonarPollingInterval = prefs.getLong(SONAR_POLLING_INTERVAL, 120000);
        sonarPollingAdBreakInterval = prefs.getLong(SONAR_POLLING_AD_BREAK_INTERVAL, 5000);
        sonarDynamicCollectTime = prefs.getLong(SONAR_DYNAMIC_COLLECT_TIME, 120000);
        sonarDynamicCheckInterval = prefs.getLong(SONAR_DYNAMIC_CHECK_INTERVAL, 3600000);
        sonarSelfDeclaredEnabled = prefs.getBoolean(SONAR_SELF_DECLARED_ENABLED, true);
        sonarTrackingEnabled = prefs.getBoolean(SONAR_TRACKING_ENABLED, true);
        // The default label is JSON's own label, so with nothing stored this resolves to JSON; if
        // the stored label does not map to a format, clampValues restores JSON.
        globalDataFormat = PayloadFormat.fromLabel(prefs.getString(SONAR_GLOBAL_DATA_FORMAT, PayloadFormat.JSON.label));
        // A null default is passed deliberately, so the dynamic format stays whatever fromLabel
        // returns for a missing value.
        dynamicDataFormat = PayloadFormat.fromLabel(prefs.getString(SONAR_DYNAMIC_DATA_FORMAT, null));

        sonarTrackingInterval = prefs.getLong(SONAR_TRACKING_INTERVAL, 600000);

        maxWrapperRedirects = prefs.getInt(MAX_WRAPPER_REDIRECTS, 100);

        gpsDecimalNumbers = prefs.getInt(GPS_DECIMAL_NUMBERS, 4);

        dfpSupportEnabled = prefs.getBoolean(ENABLE_DFP_SUPPORT, false);

        gpsUpdateInterval = prefs.getLong(GPS_UPDATE_INTERVAL, 86400000);

        // Clearing both caches forces getSensors and getInteractiveAdsVariables to parse the
        // current stored XML again on their next call.
        sensors = null;
        interactiveAdsVariables = null;
        // Stored values are the raw numbers from a past parse, so they are bounded again here on
        // every load.
        clampValues();
    }

    /**
     * The string concatenation means this never returns null; a null field comes back as the text
     * "null".
     */
    public String getSonarBaseUrl() {
        return "" + sonarBaseUrl;
    }

    public boolean isSonarTrackingEnabled() {
        return sonarTrackingEnabled;
    }

    public long getSonarTrackingInterval() {
        return sonarTrackingInterval;
    }

    /**
     * Static and public, so it can be set before a request to point it at another server.
     * requestZeroConfig fills in the built-in base when the field is null and appends a trailing
     * slash, and both changes stay in the field.
     */
    public static String zcBaseUrl = null;

    /**
     * Called at the end of both load and parseZeroConfig. It bounds the fields only; values
     * already staged in the editor keep their unbounded form, which is why load clamps again after
     * reading them back.
     */
    public final void clampValues() {
        // The default of 30000 from load sits exactly on the lower bound passed here.
        fallbackRefreshInterval = InteractiveAdsUtils.clampInt(fallbackRefreshInterval, 30000, 3600000);
        timeoutCompanionRequest = InteractiveAdsUtils.clampInt(timeoutCompanionRequest, 100, 10000);
        impressionRequestsTimeout = InteractiveAdsUtils.clampInt(impressionRequestsTimeout, 100, 100000);
        uniqueHostImpressionRequestIntervalMs = InteractiveAdsUtils.clampInt(uniqueHostImpressionRequestIntervalMs, 100, 10000000);
        impressionRequestsMaxIntervalMs = InteractiveAdsUtils.clampInt(impressionRequestsMaxIntervalMs, 100, 10000000);
        // The lower bound here is 0 rather than 100 as for the timeouts above, so a queue size of
        // zero is passed through as a valid value.
        impressionRequestsQueueByteSize = InteractiveAdsUtils.clampInt(impressionRequestsQueueByteSize, 0, 1000000000);
        impressionRequestsMaxAgeHours = InteractiveAdsUtils.clampInt(impressionRequestsMaxAgeHours, 1, 100000);

        // a non-positive upload interval is left unclamped
        if (sonarDynamicUploadInterval > 0) {
            sonarDynamicUploadInterval = InteractiveAdsUtils.clampLong(sonarDynamicUploadInterval, 5000, 300000);
        }

        // The default of 120000 from load lies between 10000 and 86400000.
        sonarDynamicCollectTime = InteractiveAdsUtils.clampLong(sonarDynamicCollectTime, 10000, 86400000);
        // The upper bound passed here is 3600001, one above load's default of 3600000, so the
        // default lies inside the range.
        sonarDynamicCheckInterval = InteractiveAdsUtils.clampLong(sonarDynamicCheckInterval, 10000, 3600001);
        // Plain min/max bounding to [1.0, 10000.0]: a value of 0.0 becomes 1.0, 20000.0 becomes
        // 10000.0, and 250.0 is kept.
        sonarSampleRate = Math.max(1.0F, Math.min(10000.0F, sonarSampleRate));
        sonarTrackingInterval = InteractiveAdsUtils.clampLong(sonarTrackingInterval, 10000, 3600000);
        sonarPollingAdBreakInterval = InteractiveAdsUtils.clampLong(sonarPollingAdBreakInterval, 5000, 300000);
        gpsDecimalNumbers = InteractiveAdsUtils.clampInt(gpsDecimalNumbers, 0, 20);
        // Covers a null from PayloadFormat.fromLabel for a stored or received label that maps to
        // no format.
        if (globalDataFormat == null)
            globalDataFormat = PayloadFormat.JSON;
    }

    /**
     * Receives the outcome of requestZeroConfig: true after a 200 response has been parsed, false
     * on the non-200 and general-exception paths.
     */
    public interface ZeroConfigListener {
        void onConfigResponse(boolean success);
    }

    /**
     * Performs the fetch asynchronously and returns at once. The listener is cast to
     * AdSessionManager.ZeroConfigCallback to reach its owner, so any other implementation fails
     * with a ClassCastException on that cast.
     */
    public void requestZeroConfig(String filePath, ZeroConfigListener listener) {
            // Everything below runs on the executor thread, so the listener and
            // AdSessionManager.configure are called from that thread, not from the caller's
            // thread.
            OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    URL url = null;
                    HttpURLConnection urlConnection = null;
                    // Captured before connecting, so each logged duration covers connect, response
                    // and, on the success path, the time up to that log call.
                    final long startTime = java.lang.System.currentTimeMillis();
                    try {
                        if (zcBaseUrl == null) {
                            zcBaseUrl = "https://zc.obleno.com/sdk/";
                        }
                        // Guarantees a separator between base and filePath; for example, a base
                        // ending in "sdk" followed by a file named "a.xml" yields "sdk/a.xml"
                        // rather than "sdka.xml".
                        if (!zcBaseUrl .endsWith("/")) {
                            zcBaseUrl  += "/";
                        }
                        // filePath is appended as given, with no encoding.
                        url = new URL(zcBaseUrl + filePath);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        // Both timeouts are in milliseconds, so a stalled connect or read ends the
                        // request after about 2.5 seconds.
                        urlConnection.setReadTimeout(2500);
                        urlConnection.setConnectTimeout(2500);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestMethod("GET");
                        // getResponseCode sends the request and blocks until the status line
                        // arrives or a timeout or I/O error is thrown into the catch blocks.
                        final int responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            final int contentLength = urlConnection.getContentLength();
                            // getContentLength returns -1 when the length is unknown, which counts
                            // as non-zero here and is logged as a received response; either way
                            // the body is still read and parsed below.
                            if (contentLength != 0) {
                                Logger.log(LoggingBehavior.INFORMATIONAL, ZC_LOG_TAG, "zc_access_ok", Logger.Category.ZC_ACCESS, "received zeroconfig response!", new HashMap<String, Object>() {
                                    {
                                        put("duration", (java.lang.System.currentTimeMillis() - startTime));
                                    }
                                });
                            } else {
                                Logger.log(LoggingBehavior.INFORMATIONAL, ZC_LOG_TAG, "zc_access_empty", Logger.Category.ZC_ACCESS, "empty zeroconfig response");
                            }

                            //parse response
                            parseZeroConfig(InteractiveAdsUtils.readStreamToString(urlConnection.getInputStream(), 1024, "UTF-8"));
                            // The session manager is configured after parsing and before the
                            // listener, so settings from the response are already in the fields
                            // when configure runs.
                            AdSessionManager.configure(((ZeroConfigCallback) listener).owner);
                            // Reports true even when individual keys failed inside
                            // parseZeroConfig, because that method catches and logs its own
                            // exceptions.
                            listener.onConfigResponse(true);
                        } else {
                            // Any status other than 200, including redirects that were not
                            // followed, ends here and the body is not parsed.
                            final String errorMessage = "responseCode was: " + responseCode;
                            new Exception(errorMessage);
                            AdSessionManager.configure(((ZeroConfigCallback) listener).owner);
                            listener.onConfigResponse(false);
                            Logger.log(LoggingBehavior.ERRORS, ZC_LOG_TAG, "zc_access_error", Logger.Category.ZC_ACCESS, errorMessage, new HashMap<String, Object>() {
                                {
                                    put("duration", (java.lang.System.currentTimeMillis() - startTime));
                                }
                            });
                        }
                    } catch (TimeoutException ex) {
                        // This path configures the session manager and logs the duration.
                        AdSessionManager.configure(((ZeroConfigCallback) listener).owner);
                        Logger.log(LoggingBehavior.ERRORS, ZC_LOG_TAG, "zc_access_error", Logger.Category.ZC_ACCESS, "requested timed out",
                                new HashMap<String, Object>() {
                                    {
                                        put("duration", (java.lang.System.currentTimeMillis() - startTime));
                                    }
                                });

                    } catch (Exception e) {
                        // Catches I/O, URL and runtime errors from the request or from parsing;
                        // the session manager is still configured, using whatever settings the
                        // fields already hold.
                        AdSessionManager.configure(((ZeroConfigCallback) listener).owner);
                        listener.onConfigResponse(false);


                    } finally {
                        // Runs on every path, so the connection is released even after an
                        // exception.
                        if (urlConnection != null)
                            urlConnection.disconnect();
                    }
                }
            });
    }

    /**
     * Log tag shared by the zero-config request and parse logs.
     */
    private static final String ZC_LOG_TAG = "com.obleno.obfuscated.a.b";

    /**
     * Fields are updated key by key as each value parses, and each accepted value is staged in a
     * new editor. After the loop the fields are clamped and the editor is applied. If no document
     * builder can be made, or the input is null or too long, nothing is changed or stored, but the
     * current values are still logged.
     */
    public final void parseZeroConfig(String zcString) {
        // Builds a new factory on every call, so the feature settings below apply only to this
        // parse.
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // external entities are not resolved where the parser allows turning them off
        try {
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // the parser does not support these features
        }
        // Stays null when the factory cannot create a builder; the guard below then skips all
        // parsing.
        DocumentBuilder dBuilder = null;
        try {
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            Logger.log(LoggingBehavior.ERRORS, ZC_LOG_TAG, "zc_parse_failed", Logger.Category.APP_LIFE_CYCLE, TextUtils2.builderOf("zc_parse failed Exception: ").append(e.toString()).toString());
        }
        if (dBuilder != null && zcString != null) {
            // Input of 10485760 characters or more is ignored entirely: no fields change, no clamp
            // runs and no editor is opened.
            if (zcString.length() < 10485760L) {
                // Opened only after the size check, so each parse that proceeds gets its own
                // editor; it requires that load has set prefs.
                editor = prefs.edit();

                try {
                    // A malformed document throws here, and no key gets processed; clampValues and
                    // apply below still run on the unchanged fields.
                    Document doc = XmlUtils.parseString(dBuilder, zcString);
                    Element root = doc.getDocumentElement();

                    // Each key has its own try block, so one unparsable value, such as text in a
                    // numeric tag, skips only that key and the loop goes on to the next.
                    for (String key : settingKeys) {
                        try {
                            // getElementsByTagName searches every descendant of the root, not only
                            // its direct children, and lists the matches in document order.
                            NodeList list = root.getElementsByTagName(key);
                            Node settingNode = null;
                            if (list != null && list.getLength() > 0) {
                                // When a tag appears several times, only the first match supplies
                                // the scalar value.
                                settingNode = list.item(0);
                            }

                            String settingValue = null;
                            if (settingNode != null && settingNode.getNodeType() == Node.ELEMENT_NODE) {
                                // getTextContent joins the text of all descendants, so an element
                                // that holds child elements gives their combined text.
                                settingValue = settingNode.getTextContent();
                            }

                            // A null from the steps above passes into this call, and the check
                            // below skips the key when the result is null.
                            settingValue = InteractiveAdsUtils.stripLineBreaks(settingValue);
                            // Keys are compared with equalsIgnoreCase against the same constants
                            // listed in settingKeys; a key with no matching branch is silently
                            // ignored.
                            if (settingValue != null) {
                                if (key.equalsIgnoreCase(SONAR_ENABLED)) {
                                    // Boolean.parseBoolean gives true only for "true", ignoring
                                    // case, so "TRUE" enables it while "1" or "yes" disables it; a
                                    // bad value never throws.
                                    sonarEnabled = Boolean.parseBoolean(settingValue);
                                    editor.putBoolean(SONAR_ENABLED, sonarEnabled);
                                } else if (key.equalsIgnoreCase(METRICS_ENABLED)) {
                                    metricsEnabled = Boolean.parseBoolean(settingValue);
                                    editor.putBoolean(METRICS_ENABLED, metricsEnabled);
                                } else if (key.equalsIgnoreCase(METRICS_URL)) {
                                    metricsUrl = settingValue;
                                    editor.putString(METRICS_URL, metricsUrl);
                                } else if (key.equalsIgnoreCase(GEOLOCATION_ENABLED)) {
                                    geolocationEnabled = Boolean.parseBoolean(settingValue);
                                    editor.putBoolean(GEOLOCATION_ENABLED, geolocationEnabled);
                                } else if (key.equalsIgnoreCase(MONITORING_SETTINGS)) {
                                    // Unlike the scalar keys, every matching element, not only the
                                    // first, is serialized and stored as one string;
                                    // getMonitoringSettings parses it back.
                                    list = root.getElementsByTagName(MONITORING_SETTINGS);
                                    String prefString = XmlUtils.serializeNodes(list);
                                    editor.putString(MONITORING_SETTINGS, prefString);

                                } else if (key.equalsIgnoreCase(INTERACTIVE_ADS_ENABLED)) {
                                    interactiveAdsEnabled = Boolean.parseBoolean(settingValue);
                                    editor.putBoolean(INTERACTIVE_ADS_ENABLED, interactiveAdsEnabled);

                                } else if (key.equalsIgnoreCase(INTERACTIVE_ADS_GRSERVICE_ENABLED_FOR_NATIVE_SHAKE)) {
                                    interactiveAdsGrServiceEnabledForNativeShake = Boolean.parseBoolean(settingValue);
                                    editor.putBoolean(INTERACTIVE_ADS_GRSERVICE_ENABLED_FOR_NATIVE_SHAKE, interactiveAdsGrServiceEnabledForNativeShake);

                                } else if (key.equalsIgnoreCase(FALLBACK_REFRESH_INTERVAL)) {
                                    // Integer.parseInt throws NumberFormatException on text such
                                    // as "30s" or on values beyond the int range. The field and
                                    // the stored value then keep their previous state, and the
                                    // exception is logged by the per-key catch.
                                    fallbackRefreshInterval = Integer.parseInt(settingValue);
                                    editor.putInt(FALLBACK_REFRESH_INTERVAL, fallbackRefreshInterval);

                                } else if (key.equalsIgnoreCase(TIMEOUT_COMPANION_REQUEST)) {
                                    timeoutCompanionRequest = Integer.parseInt(settingValue);
                                    editor.putInt(TIMEOUT_COMPANION_REQUEST, timeoutCompanionRequest);

                                } else if (key.equalsIgnoreCase(IMPRESSION_REQUESTS_TIMEOUT)) {
                                    impressionRequestsTimeout = Integer.parseInt(settingValue);
                                    editor.putInt(IMPRESSION_REQUESTS_TIMEOUT, impressionRequestsTimeout);

                                } else if (key.equalsIgnoreCase(UNIQUE_HOST_IMPRESSION_REQUEST_INTERVAL_MS)) {
                                    uniqueHostImpressionRequestIntervalMs = Integer.parseInt(settingValue);
                                    editor.putInt(UNIQUE_HOST_IMPRESSION_REQUEST_INTERVAL_MS, uniqueHostImpressionRequestIntervalMs);

                                } else if (key.equalsIgnoreCase(IMPRESSION_REQUESTS_MAX_INTERVAL_MS)) {
                                    impressionRequestsMaxIntervalMs = Integer.parseInt(settingValue);
                                    editor.putInt(IMPRESSION_REQUESTS_MAX_INTERVAL_MS, impressionRequestsMaxIntervalMs);

                                } else if (key.equalsIgnoreCase(IMPRESSION_REQUESTS_QUEUE_BYTE_SIZE)) {
                                    impressionRequestsQueueByteSize = Integer.parseInt(settingValue);
                                    editor.putInt(IMPRESSION_REQUESTS_QUEUE_BYTE_SIZE, impressionRequestsQueueByteSize);

                                } else if (key.equalsIgnoreCase(IMPRESSION_REQUESTS_MAX_AGE_HOURS)) {
                                    impressionRequestsMaxAgeHours = Integer.parseInt(settingValue);
                                    editor.putInt(IMPRESSION_REQUESTS_MAX_AGE_HOURS, impressionRequestsMaxAgeHours);

                                } else if (key.equalsIgnoreCase(SONAR_DYNAMIC_UPLOAD_INTERVAL)) {
                                    sonarDynamicUploadInterval = Long.parseLong(settingValue);
                                    editor.putLong(SONAR_DYNAMIC_UPLOAD_INTERVAL, sonarDynamicUploadInterval);

                                } else if (key.equalsIgnoreCase(SONAR_POLLING_INTERVAL)) {
                                    sonarPollingInterval = Long.parseLong(settingValue);
                                    editor.putLong(SONAR_POLLING_INTERVAL, sonarPollingInterval);

                                } else if (key.equalsIgnoreCase(SONAR_POLLING_AD_BREAK_INTERVAL)) {
                                    sonarPollingAdBreakInterval = Long.parseLong(settingValue);
                                    editor.putLong(SONAR_POLLING_AD_BREAK_INTERVAL, sonarPollingAdBreakInterval);

                                } else if (key.equalsIgnoreCase(SONAR_DYNAMIC_COLLECT_TIME)) {
                                    sonarDynamicCollectTime = Long.parseLong(settingValue);
                                    editor.putLong(SONAR_DYNAMIC_COLLECT_TIME, sonarDynamicCollectTime);

                                } else if (key.equalsIgnoreCase(SONAR_DYNAMIC_CHECK_INTERVAL)) {
                                    sonarDynamicCheckInterval = Long.parseLong(settingValue);
                                    editor.putLong(SONAR_DYNAMIC_CHECK_INTERVAL, sonarDynamicCheckInterval);
                                } else if (key.equalsIgnoreCase(SONAR_BASE_URL)) {
                                    sonarBaseUrl = settingValue;
                                    editor.putString(SONAR_BASE_URL, sonarBaseUrl);

                                } else if (key.equalsIgnoreCase(SONAR_PROFILE_ENABLED)) {
                                    sonarProfileEnabled = Boolean.parseBoolean(settingValue);
                                    editor.putBoolean(SONAR_PROFILE_ENABLED, sonarProfileEnabled);

                                } else if (key.equalsIgnoreCase(SONAR_SELF_DECLARED_ENABLED)) {
                                    sonarSelfDeclaredEnabled = Boolean.parseBoolean(settingValue);
                                    editor.putBoolean(SONAR_SELF_DECLARED_ENABLED, sonarSelfDeclaredEnabled);
                                } else if (key.equalsIgnoreCase(SONAR_TRACKING_ENABLED)) {
                                    sonarTrackingEnabled = Boolean.parseBoolean(settingValue);
                                    editor.putBoolean(SONAR_TRACKING_ENABLED, sonarTrackingEnabled);

                                } else if (key.equalsIgnoreCase(SONAR_GLOBAL_DATA_FORMAT)) {
                                    // The raw label is stored, not the parsed format, so an
                                    // unknown label is saved as-is and becomes JSON again through
                                    // clampValues on the next load.
                                    globalDataFormat = PayloadFormat.fromLabel(settingValue);
                                    editor.putString(SONAR_GLOBAL_DATA_FORMAT, settingValue);
                                } else if (key.equalsIgnoreCase(SONAR_DYNAMIC_DATA_FORMAT)) {
                                    dynamicDataFormat = PayloadFormat.fromLabel(settingValue);
                                    editor.putString(SONAR_DYNAMIC_DATA_FORMAT, settingValue);
                                } else if (key.equalsIgnoreCase(SONAR_TRACKING_INTERVAL)) {
                                    sonarTrackingInterval = Long.parseLong(settingValue);
                                    editor.putLong(SONAR_TRACKING_INTERVAL, sonarTrackingInterval);

                                } else if (key.equalsIgnoreCase(SONAR_SENSORS)) {
                                    // The serialized sensor nodes are stored only; the cached
                                    // sensors list is not cleared here, so getSensors returns its
                                    // earlier list until the next load.
                                    list = root.getElementsByTagName(SONAR_SENSORS);
                                    String prefString = XmlUtils.serializeNodes(list);
                                    editor.putString(SONAR_SENSORS, prefString);

                                } else if (key.equalsIgnoreCase(INTERACTIVE_ADS_VARIABLES)) {
                                    list = root.getElementsByTagName(INTERACTIVE_ADS_VARIABLES);
                                    String prefString = XmlUtils.serializeNodes(list);
                                    editor.putString(INTERACTIVE_ADS_VARIABLES, prefString);
                                } else if (key.equalsIgnoreCase(MAX_WRAPPER_REDIRECTS)) {
                                    maxWrapperRedirects = Integer.parseInt(settingValue);
                                    editor.putInt(MAX_WRAPPER_REDIRECTS, maxWrapperRedirects);
                                } else if (key.equalsIgnoreCase(GPS_DECIMAL_NUMBERS)) {
                                    gpsDecimalNumbers = Integer.parseInt(settingValue);
                                    editor.putInt(GPS_DECIMAL_NUMBERS, gpsDecimalNumbers);
                                } else if (key.equalsIgnoreCase(ENABLE_DFP_SUPPORT)) {
                                    dfpSupportEnabled = Boolean.parseBoolean(settingValue);
                                    editor.putBoolean(ENABLE_DFP_SUPPORT, dfpSupportEnabled);
                                } else if (key.equalsIgnoreCase(GPS_UPDATE_INTERVAL)) {
                                    gpsUpdateInterval = Long.parseLong(settingValue);
                                    editor.putLong(GPS_UPDATE_INTERVAL, gpsUpdateInterval);
                                } else if (key.equalsIgnoreCase(DYNAMIC_GEO_ACTIVATION)) {
                                    list = root.getElementsByTagName(DYNAMIC_GEO_ACTIVATION);
                                    String prefString = XmlUtils.serializeNodes(list);
                                    editor.putString(DYNAMIC_GEO_ACTIVATION, prefString);
                                }
                            }
                        } catch (Exception e) {
                            // Logs only the exception class and text; values already staged for
                            // earlier keys stay in the editor and are applied.
                            Logger.log(LoggingBehavior.ERRORS, ZC_LOG_TAG, e.getClass().getSimpleName() + ": " + e.toString());
                        }
                    }
                } catch (SAXParseException e) {
                    // A SAXParseException means the response was not well-formed XML; it is logged
                    // under the parse-failure category.
                    Logger.log(LoggingBehavior.ERRORS, ZC_LOG_TAG, "zc_parse_failed", Logger.Category.APP_LIFE_CYCLE, TextUtils2.builderOf("zc_parse failed Exception: ").append(e.toString()).toString());
                } catch (Exception e) {
                    // Any other exception from building the document or reading the root element
                    // ends up here.
                    TextUtils2.logExceptionString(e, TextUtils2.appendExceptionName(e, new StringBuilder(), "= "), LoggingBehavior.ERRORS, ZC_LOG_TAG);
                }

                // Clamps the fields after all keys are read, so the logged and in-memory values
                // are bounded while the editor keeps the raw numbers.
                clampValues();
                // apply commits the staged edits to memory at once and writes them to disk in the
                // background, so a later load in the same process reads these values.
                editor.apply();
            }
        }

        // These lines log the effective values whether or not parsing happened, so they also show
        // the values from load when parsing was skipped.
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-geolocation-enabled is " + geolocationEnabled);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-metrics-enabled is " + metricsEnabled);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-metrics-url is " + metricsUrl);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-sonar-enabled is " + sonarEnabled);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-sonar-base-url is " + getSonarBaseUrl());
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-fallback-refresh-interval is " + fallbackRefreshInterval);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-timeout-companion-request is " + timeoutCompanionRequest);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-impression-requests-timeout is " + impressionRequestsTimeout);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-unique-host-impression-request-interval-ms is " + uniqueHostImpressionRequestIntervalMs);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-impression-requests-max-interval-ms is " + impressionRequestsMaxIntervalMs);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-impression-requests-queue-byte-size is " + impressionRequestsQueueByteSize);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-impression-requests-max-age-hours is " + impressionRequestsMaxAgeHours);

        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-sonar-dynamic-upload-interval is " + sonarDynamicUploadInterval);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-sonar-polling-interval is " + sonarPollingInterval);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-sonar-polling-ad-break-interval is " + sonarPollingAdBreakInterval);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-sonar-dynamic-collect-time is " + sonarDynamicCollectTime);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-sonar-dynamic-check-interval is " + sonarDynamicCheckInterval);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-sonar-self-declared-enabled is " + sonarSelfDeclaredEnabled);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-sonar-tracking-enabled is " + sonarTrackingEnabled);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-sonar-tracking-interval is " + sonarTrackingInterval);
        // Relies on the non-null guarantee that clampValues gives globalDataFormat.
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-sonar-global-data-format is " + globalDataFormat.label);
        // The dynamic format can legitimately be null, so it is checked before its label is read.
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDKSettings", "sdk-sonar-dynamic-data-format is " + (dynamicDataFormat != null ? dynamicDataFormat.label : "null"));
    }

    /**
     * Lazily parses and caches the stored variables XML, falling back to the built-in
     * DefaultConfigList when nothing is stored, parsing fails or the parsed list is empty. The
     * result is never null, and the cache lasts until the next load.
     */
    public List<DetectionConfig> getInteractiveAdsVariables() {
        if(interactiveAdsVariables == null) {
            String interactiveAdsVariablesString = prefs.getString(INTERACTIVE_ADS_VARIABLES, "");
            if (!interactiveAdsVariablesString.isEmpty()) {
                try {
                    NodeList nodes = XmlUtils.parseNodes(interactiveAdsVariablesString);
                    interactiveAdsVariables = DetectionConfig.parseDetectionConfigs(nodes);
                } catch (Exception e) {
                    TextUtils2.logExceptionString(e, TextUtils2.builderOf("DetectionInfoList Exception: "), LoggingBehavior.ERRORS, "com.obleno.obfuscated.a.b");
                }
            }
            // An empty parsed list is treated like a missing one, so a stored but empty tag still
            // yields the defaults.
            if (interactiveAdsVariables == null || interactiveAdsVariables.size() == 0) {
                interactiveAdsVariables = new DefaultConfigList();
            }
        }

        return interactiveAdsVariables;
    }

    /**
     * Scans the list in order and returns the first config whose detectionType is the same
     * reference as the argument, or null when none matches. A null argument matches a config whose
     * detectionType is null.
     */
    public DetectionConfig findInteractiveAdsVariable(InteractionType detection){
        List<DetectionConfig> interactiveAdsVariables = getInteractiveAdsVariables();
        Iterator<DetectionConfig> iterator = interactiveAdsVariables.iterator();

        DetectionConfig nextClip;
        // The loop stops at the first match, so when several configs share a type, the earlier one
        // in the list wins.
        do {
            if(!iterator.hasNext()) {
                return null;
            }

            nextClip = iterator.next();
        } while(detection != nextClip.detectionType);

        // Reached only after a match; the null return inside the loop covers the case where the
        // list runs out first.
        return nextClip;
    }
}

/*
 * Long-polls a metadata endpoint on a background thread and turns each JSON reply into stream
 * details, timed metadata items and live ad tracking schedules. start checks the URL and session
 * cookie, derives the endpoint from the URL's scheme and host, and runs a loop that paces
 * requests, backs off on error statuses other than 5xx and stops after repeated failures. Replies
 * feed notifyDetails, addMetadata and handleLiveReporting on the polling thread, which hand work
 * to a main-looper Handler: the dispatcher releases pending items as the player position reaches
 * them, or they go out at once when there is no player. stop ends the loop and clears the state
 * held by reset and the impression tracker.
 */
package com.obleno.obfuscated.tracking2;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.obleno.obfuscated.adrequest.AdRequestLoader;
import com.obleno.obfuscated.ad.MediaAdResponse;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.livereporting.LiveAd;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.obfuscated.tracking.Tracker;
import com.obleno.obfuscated.vast2.VastTrackingEventTracker;
import com.obleno.sdk.AdData;
import com.obleno.sdk.OblenoPlaybackSessionConfiguration;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.MetadataConnectionListener;
import com.obleno.sdk.MetadataItem;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.player.OblenoSimpleMediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetadataPoller {
    public Thread pollingThread;
    public HttpURLConnection connection;
    public InputStream inputStream;
    public String lastLiveReporting;
    public ImpressionTracker impressionTracker;
    public OblenoSimpleMediaPlayer player;
    public boolean liveReportingEnabled;
    /**
     * Entity tag from the last non-empty 200 reply, sent as If-None-Match so an unchanged resource
     * can come back as 304; null or empty sends no header.
     */
    public String eTag = null;
    public boolean running = false;
    /**
     * Minimum length in ms of each poll iteration; set back to 1000 on every 200 and doubled on
     * counted errors while below maxRetryDelay.
     */
    public long retryDelay = 1000;
    public long maxRetryDelay = 120000;
    /**
     * Consecutive counted error responses; reaching maxErrors stops the poller, and any 200 sets
     * it back to 0.
     */
    public int errorCount = 0;
    public int maxErrors = 10;
    /**
     * True until the first reply reaches notifyDetails; while true each request adds the details=1
     * query parameter.
     */
    public boolean requestDetails = true;
    /**
     * When true the dispatcher also hands each item to OblenoSDK.onMetadata; the no-player
     * delivery path in addMetadata never does.
     */
    public boolean forwardToSdk = true;
    public Runnable metadataDispatcher;
    /**
     * Highest ad start seen in live reporting, scaled like the player position; -1 means none yet
     * and turns off the already-seen filter.
     */
    public long lastAdStart;
    public Handler handler;
    /**
     * Start of the newest accepted metadata item, -1 before any, so the first non-negative start
     * is always accepted.
     */
    public long lastMetadataStart;
    /**
     * Once-decoded payloads already accepted at lastMetadataStart, used to drop duplicates that
     * later polls send again at the same start.
     */
    public List<String> metadataAtLastStart;
    /**
     * Items waiting for delivery in arrival order; added on the polling thread and read and
     * removed on the main thread, with iteration working on a snapshot of the copy-on-write list.
     */
    public List<MetadataItem> pendingMetadata;
    /**
     * Weak references, so a listener can be collected without unregistering; cleared entries are
     * skipped on delivery and pruned by hasLiveListeners.
     */
    public List<WeakReference<MetadataConnectionListener>> listeners;

    public MetadataPoller() {
        // Delivers pending metadata items once the player reaches their position
        Runnable dispatcher = new Runnable() {
            @Override
            public void run() {
                // The head is the earliest item, because addMetadata only appends starts at or
                // after the last accepted one.
                if (MetadataPoller.this.pendingMetadata.size() > 0) {
                    final MetadataItem metadataItem = MetadataPoller.this.pendingMetadata.get(0);
                    // An item is due once the player has reached its position; this runnable is
                    // only armed from addMetadata when a player is set.
                    if (metadataItem.position <= MetadataPoller.this.player.getCurrentPosition()) {
                        if (MetadataPoller.this.forwardToSdk) {
                            OblenoSDK.onMetadata(metadataItem);
                        }
                        MetadataPoller.this.pendingMetadata.remove(0);
                        // Each due item goes to listeners in its own one-element list, after it
                        // has been removed from pendingMetadata.
                        MetadataPoller.notifyMetadata(MetadataPoller.this, new ArrayList<MetadataItem>() {
                            {
                                add(metadataItem);
                            }
                        });
                        if (MetadataPoller.this.pendingMetadata.size() > 0) {
                            // Re-arms for the next item; one that is already due gets delay 0 and
                            // runs right after.
                            MetadataPoller.this.handler.postDelayed(this, Math.max(MetadataPoller.this.pendingMetadata.get(0).position - MetadataPoller.this.player.getCurrentPosition(), 0));
                        }
                    } else {
                        // Not yet due: waits the remaining distance in ms but at least 100, e.g.
                        // an item at 5000 with the player at 4950 waits 100 rather than 50, an
                        // item at 7000 with the player at 5000 waits 2000.
                        MetadataPoller.this.handler.postDelayed(this, Math.max(metadataItem.position - MetadataPoller.this.player.getCurrentPosition(), 100));
                    }
                }
            }
        };
        this.metadataDispatcher = dispatcher;
        this.lastAdStart = -1;
        // Tasks posted through this handler run on the main thread, and
        // removeCallbacksAndMessages(null) cancels all of them at once.
        this.handler = new Handler(Looper.getMainLooper());
        this.lastMetadataStart = -1;
        this.metadataAtLastStart = new ArrayList<>();
        this.pendingMetadata = new CopyOnWriteArrayList<>();
        this.listeners = new ArrayList<>();
    }

    /**
     * Static forwarder used from the anonymous task in addMetadata; it prunes cleared listeners as
     * a side effect.
     */
    public static boolean pollerHasListeners(MetadataPoller metadataPoller) {
        return metadataPoller.hasLiveListeners();
    }

    /**
     * Closes the stream, then disconnects, nulling each field so a second call does nothing;
     * exceptions are swallowed so both the polling loop and stop can call it freely.
     */
    public final void closeConnection() {
        try {
            InputStream inputStream = this.inputStream;
            if (inputStream != null) {
                inputStream.close();
                this.inputStream = null;
            }
            HttpURLConnection httpURLConnection = this.connection;
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
                this.connection = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears delivery and duplicate-tracking state for a new session: cancels every task queued on
     * the handler, drops pending items and returns both start markers to -1. Listeners, eTag,
     * requestDetails and the retry counters are left as they are.
     */
    public final void reset() {
        this.handler.removeCallbacksAndMessages(null);
        this.pendingMetadata.clear();
        this.lastMetadataStart = -1;
        this.metadataAtLastStart.clear();
        this.lastAdStart = -1;
    }

    public void stop() {
        // The polling loop reads running at the top of each iteration, so it exits once the
        // current request ends.
        this.running = false;
        closeConnection();
        reset();
        // Cancels the tracker's pending check and drops its queued URLs; nulling it makes the next
        // live-reporting payload build a fresh tracker.
        ImpressionTracker impressionTracker = this.impressionTracker;
        if (impressionTracker != null) {
            impressionTracker.handler.removeCallbacks(impressionTracker.checkRunnable);
            impressionTracker.pendingUrls.clear();
            this.impressionTracker = null;
        }
        Logger.log(LoggingBehavior.INFORMATIONAL, "f", "stopping", Logger.Category.AUDIO_STREAM_ACCESS);
    }

    /**
     * Parses a decoded live-reporting payload into LiveAd schedules and merges their tracking URLs
     * into the impression tracker, keyed by player time. Any exception while parsing discards the
     * whole payload.
     */
    public final void handleLiveReporting(InputStream stream) {
        List ads;
        try {
            List adResponses = ((AdRequestLoader) OblenoSDK.getAdsLoader()).parseAdStream(stream, AdData.AdDeliveryType.SERVER_SIDE);
            ads = new ArrayList<>();
            for (AdResponse response : (List<AdResponse>) adResponses) {
                Map trackersByTime = new HashMap<>();
                // Positions and durations are scaled by 1000 to the player's units; e.g. position
                // 30 and duration 20 give start 30000 and duration 20000.
                int start = response.position * 1000;
                int duration = response.duration * 1000;
                List startTrackers = new ArrayList<>();
                for (Tracker tracker : ((MediaAdResponse) response).trackingInfo.trackingData.impressionTrackers) {
                    startTrackers.add(tracker.baseUrl);
                }
                for (Map.Entry<String, Object> entry : ((MediaAdResponse) response).trackingInfo.trackingData.eventsByName.entrySet()) {
                    List eventTrackers = new ArrayList<>();
                    String eventName = entry.getKey();
                    int event;
                    // Maps VAST event names to quartile indexes; other names become -1 and match
                    // no branch below, so their trackers are dropped.
                    switch (eventName) {
                        case "midpoint":
                            event = 2;
                            break;
                        case "thirdquartile":
                            event = 3;
                            break;
                        case "complete":
                            event = 4;
                            break;
                        case "start":
                            event = 0;
                            break;
                        case "firstquartile":
                            event = 1;
                            break;
                        default:
                            event = -1;
                            break;
                    }
                    // Start trackers fire together with the impressions, the others at their quartile
                    if (event == 0) {
                        for (VastTrackingEventTracker tracker : (List<VastTrackingEventTracker>) entry.getValue()) {
                            startTrackers.add(tracker.baseUrl);
                        }
                    } else if (event == 1) {
                        for (VastTrackingEventTracker tracker : (List<VastTrackingEventTracker>) entry.getValue()) {
                            eventTrackers.add(tracker.baseUrl);
                        }
                        // With start 30000 and duration 20000 the quartiles land at 35000, 40000
                        // (midpoint), 45000 and 50000 (complete); integer division truncates, and
                        // the three-quarter point multiplies before dividing.
                        trackersByTime.put((long) (duration / 4 + start), eventTrackers);
                    } else if (event == 2) {
                        for (VastTrackingEventTracker tracker : (List<VastTrackingEventTracker>) entry.getValue()) {
                            eventTrackers.add(tracker.baseUrl);
                        }
                        trackersByTime.put((long) (duration / 2 + start), eventTrackers);
                    } else if (event == 3) {
                        for (VastTrackingEventTracker tracker : (List<VastTrackingEventTracker>) entry.getValue()) {
                            eventTrackers.add(tracker.baseUrl);
                        }
                        trackersByTime.put((long) (duration * 3 / 4 + start), eventTrackers);
                    } else if (event == 4) {
                        for (VastTrackingEventTracker tracker : (List<VastTrackingEventTracker>) entry.getValue()) {
                            eventTrackers.add(tracker.baseUrl);
                        }
                        trackersByTime.put((long) (start + duration), eventTrackers);
                    }
                }
                // Put after the event loop so the start key holds the impression trackers plus the
                // start-event trackers, replacing any event list that computed the same time.
                trackersByTime.put((long) start, startTrackers);
                ads.add(new LiveAd(start, duration, trackersByTime, null));
            }
        } catch (Exception e) {
            ads = null;
        }
        // Nothing is scheduled when parsing failed or produced no ads.
        if (ads != null && ads.size() != 0) {
            Iterator iterator = ads.iterator();
            // Drops ads at or before the newest start already scheduled, so a repeated payload
            // does not queue trackers twice; e.g. with lastAdStart 30000, ads at 30000 and 90000
            // leave only 90000.
            if (this.lastAdStart >= 0) {
                while (iterator.hasNext()) {
                    if (((LiveAd) iterator.next()).start <= this.lastAdStart) {
                        iterator.remove();
                    }
                }
            }
            // Raises lastAdStart to the largest remaining start, 90000 in the example above.
            for (LiveAd ad : (List<LiveAd>) ads) {
                long adStart = ad.start;
                if (adStart >= this.lastAdStart) {
                    this.lastAdStart = adStart;
                }
            }
            if (this.impressionTracker == null) {
                this.impressionTracker = new ImpressionTracker(this.player);
            }
            ImpressionTracker tracker = this.impressionTracker;
            // The pending check is cancelled before the URL map changes and is posted again below
            // with the full sorted time list.
            tracker.handler.removeCallbacks(tracker.checkRunnable);
            Iterator adIterator = ads.iterator();
            while (adIterator.hasNext()) {
                for (Map.Entry entry : ((LiveAd) adIterator.next()).trackers.entrySet()) {
                    // When a time already has URLs, the new list gets the existing ones appended
                    // and replaces them, so both sets fire at that time.
                    if (!tracker.pendingUrls.containsKey(entry.getKey())) {
                        ((Map) tracker.pendingUrls).put(entry.getKey(), entry.getValue());
                    } else {
                        List<String> existing = tracker.pendingUrls.get(entry.getKey());
                        ((List) entry.getValue()).addAll(existing);
                        ((Map) tracker.pendingUrls).put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // Times are sorted ascending for ImpressionBatchTask; even if filtering removed every
            // ad, the tracker is posted again with its existing times.
            ArrayList times = new ArrayList<>(tracker.pendingUrls.keySet());
            Collections.sort(times);
            tracker.handler.post(new ImpressionBatchTask(tracker, times));
        }
    }

    /**
     * Delivers the same list to each listener that is still reachable, skipping cleared references
     * without removing them.
     */
    public static void notifyMetadata(MetadataPoller metadataPoller, List list) {
        for (WeakReference<MetadataConnectionListener> weakReference : metadataPoller.listeners) {
            MetadataConnectionListener metadataConnectionListener = weakReference.get();
            if (metadataConnectionListener != null) {
                metadataConnectionListener.onMetadata(list);
            }
        }
    }

    /**
     * Returns true when at least one listener is still reachable and removes cleared references
     * along the way; an empty list returns false.
     */
    public final boolean hasLiveListeners() {
        Iterator<WeakReference<MetadataConnectionListener>> it = this.listeners.iterator();
        boolean hasListener = false;
        while (it.hasNext()) {
            if (it.next().get() != null) {
                hasListener = true;
            } else {
                it.remove();
            }
        }
        return hasListener;
    }

    /**
     * Accepts new items from a metadata-list array, skipping old or repeated ones, then schedules
     * their delivery. A malformed item is logged and skipped; only getJSONObject failures escape
     * as JSONException.
     */
    public final void addMetadata(JSONArray array) throws JSONException {
        for (int index = 0; index <= array.length() - 1; index++) {
            JSONObject item = array.getJSONObject(index);
            try {
                // start and metadata must be JSON strings; a number here fails the cast, and the
                // item is logged and skipped.
                long start = Long.parseLong((String) item.get("start"));
                // The once-decoded text is the duplicate key, while the item itself carries a
                // second decoding of it.
                String decode = URLDecoder.decode((String) item.get("metadata"), "UTF-8");
                long previousStart = this.lastMetadataStart;
                // Accepts a later start, or the same start with a payload not yet seen there.
                // Example: lastMetadataStart 5000 with [a]; (5000, a) is skipped, (5000, b) makes
                // [a, b], (6000, c) clears to [c], and (4000, x) is dropped.
                if (start >= previousStart && (start != previousStart || !this.metadataAtLastStart.contains(decode))) {
                    if (start > this.lastMetadataStart) {
                        this.metadataAtLastStart.clear();
                    }
                    this.lastMetadataStart = start;
                    this.metadataAtLastStart.add(decode);
                    this.pendingMetadata.add(new MetadataItem(null, URLDecoder.decode(decode, "UTF-8"), start));
                }
            } catch (Exception e) {
                LoggingBehavior behavior = LoggingBehavior.ERRORS;
                TextUtils2.logException(e,
                        TextUtils2.concatToBuilder("com.obleno.obfuscated.t0.f", ": could not add metadataItem with reason: "),
                        behavior, "com.obleno.obfuscated.t0.f");
            }
        }
        // Delivery is timed against the player when one is set, otherwise everything goes at once
        // to live listeners; with neither, items stay pending.
        if (this.pendingMetadata.size() > 0) {
            if (this.player != null) {
                // Cancelling every queued task removes any armed dispatcher before a new one is
                // armed, so only one dispatch chain runs.
                this.handler.removeCallbacksAndMessages(null);
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (MetadataPoller.this.pendingMetadata.size() > 0) {
                            // Runs on the main thread so the player position is read there; the
                            // delay is the head item's distance from the current position.
                            MetadataPoller.this.handler.postDelayed(MetadataPoller.this.metadataDispatcher, MetadataPoller.this.pendingMetadata.get(0).position - MetadataPoller.this.player.getCurrentPosition());
                        }
                    }
                });
            } else if (hasLiveListeners()) {
                this.handler.removeCallbacksAndMessages(null);
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (MetadataPoller.pollerHasListeners(MetadataPoller.this) && MetadataPoller.this.pendingMetadata.size() > 0) {
                            // Copies then clears so the batch is delivered once; these items never
                            // reach OblenoSDK.onMetadata.
                            ArrayList items = new ArrayList<>(MetadataPoller.this.pendingMetadata);
                            MetadataPoller.this.pendingMetadata.clear();
                            MetadataPoller.notifyMetadata(MetadataPoller.this, items);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends the reply's top-level fields, other than metadata-list and live-reporting in any
     * letter case, to listeners as strings, only for the first reply while requestDetails is set.
     * The flag is cleared before the keys are read, so a failure here is not retried.
     */
    public static void notifyDetails(MetadataPoller metadataPoller, JSONObject jSONObject) throws JSONException {
        if (metadataPoller.requestDetails) {
            metadataPoller.requestDetails = false;
            Map<String, String> details = new HashMap<>();
            Iterator<String> keys = jSONObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!key.equalsIgnoreCase("metadata-list") && !key.equalsIgnoreCase("live-reporting")) {
                    details.put(key, String.valueOf(jSONObject.get(key)));
                }
            }
            // The notifier goes to a separate main-looper Handler, so reset and stop do not cancel
            // it.
            if (details.size() > 0 && metadataPoller.hasLiveListeners()) {
                new Handler(Looper.getMainLooper()).post(new MetadataDetailsNotifier(metadataPoller, details));
            }
        }
    }

    /**
     * Validates the stream URL and the session cookie, then starts the background long-polling
     * thread. On a failed check it logs and returns without polling.
     */
    public void start(String urlString, OblenoPlaybackSessionConfiguration oblenoPlaybackSessionConfiguration) {
        String tag = "com.obleno.obfuscated.t0.f";
        // Logged only; start continues past this check.
        if (oblenoPlaybackSessionConfiguration.player == null && oblenoPlaybackSessionConfiguration.enableLiveReporting) {
            StringBuilder message = new StringBuilder().append(tag);
            message.append(": player can not be null for Live Reporting");
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, tag, message.toString());
        }
        if (urlString == null || urlString.isEmpty()) {
            StringBuilder message = new StringBuilder().append(tag);
            message.append(": url can not be null or empty ");
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, tag, message.toString());
        } else if (CookieHandler.getDefault() == null) {
            StringBuilder message = new StringBuilder().append(tag);
            message.append(": default Cookie Handler is not set ");
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, tag, message.toString());
        } else {
            // The default handler must be a CookieManager, and its cookies for this URL must
            // include a non-empty AISSessionId.
            List<HttpCookie> cookies = ((CookieManager) CookieHandler.getDefault()).getCookieStore().get(URI.create(urlString));
            boolean hasSessionId = false;
            int index = 0;
            while (true) {
                if (index >= cookies.size()) {
                    break;
                }
                HttpCookie httpCookie = cookies.get(index);
                if ("AISSessionId".equals(httpCookie.getName()) && httpCookie.getValue() != null && !httpCookie.getValue().isEmpty()) {
                    hasSessionId = true;
                    break;
                }
                index++;
            }
            if (!hasSessionId) {
                String cookieName = "AISSessionId";
                StringBuilder message = new StringBuilder().append(tag);
                message.append(": ");
                message.append(cookieName);
                message.append(" can not be null or empty ");
                Logger.log(LoggingBehavior.DEVELOPER_ERRORS, tag, message.toString());
                return;
            }
            // Clears leftovers from a previous session before the new thread starts.
            reset();
            this.running = true;
            this.player = oblenoPlaybackSessionConfiguration.player;
            this.liveReportingEnabled = oblenoPlaybackSessionConfiguration.enableLiveReporting;
            // Each call registers the configuration's listener again; stop does not remove
            // listeners.
            this.listeners.add(new WeakReference<>(oblenoPlaybackSessionConfiguration.listener));
            String[] split = urlString.split("/");
            if (split.length < 3) {
                StringBuilder message = new StringBuilder().append(tag);
                message.append(": urlString has invalid format");
                Logger.log(LoggingBehavior.DEVELOPER_ERRORS, tag, message.toString());
                return;
            }
            final StringBuilder sb = new StringBuilder();
            sb.append(split[0]);
            sb.append("//");
            sb.append(split[2]);
            sb.append("/metadata?type=json&");
            sb.append("aw_0_1st.cb");
            sb.append("=");
            sb.append(InteractiveAdsUtils.generateRequestId());
            sb.append("&longPolling=true");
            sb.append(this.liveReportingEnabled ? "&liveReporting=true" : "");
            final String metadataUrl = sb.toString();
            this.pollingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each iteration is one request; running is checked only here, so stop takes
                    // effect after the current request returns or fails.
                    while (MetadataPoller.this.running) {
                        try {
                            long currentTimeMillis = System.currentTimeMillis();
                            URL url;
                            if (MetadataPoller.this.requestDetails) {
                                url = new URL(metadataUrl + "&details=1");
                                Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.t0.f", "init",
                                        Logger.Category.AUDIO_STREAM_ACCESS, url.toString());
                            } else {
                                url = new URL(metadataUrl);
                            }
                            MetadataPoller.this.connection = (HttpURLConnection) url.openConnection();
                            MetadataPoller.this.connection.setRequestProperty("Cache-Control", "no-cache");
                            // Two-minute timeouts leave room for the server to hold a long-poll
                            // request open.
                            MetadataPoller.this.connection.setReadTimeout(120000);
                            MetadataPoller.this.connection.setConnectTimeout(120000);
                            if (MetadataPoller.this.eTag != null && !MetadataPoller.this.eTag.isEmpty()) {
                                MetadataPoller.this.connection.setRequestProperty("If-None-Match", MetadataPoller.this.eTag);
                            }
                            // Only a 200 body is parsed; it clears the backoff and the error count
                            // before reading.
                            if (MetadataPoller.this.connection.getResponseCode() == 200) {
                                MetadataPoller.this.retryDelay = 1000;
                                MetadataPoller.this.errorCount = 0;
                                String readStreamToString = InteractiveAdsUtils.readStreamToString(MetadataPoller.this.connection.getInputStream(), 1024, "UTF-8");
                                // An empty body changes nothing, not even the eTag.
                                if (readStreamToString != null && !readStreamToString.isEmpty()) {
                                    JSONObject jSONObject = new JSONObject(readStreamToString);
                                    // Details and metadata are parsed only when someone is
                                    // listening; a JSONException in them is swallowed so live
                                    // reporting below still runs.
                                    if (MetadataPoller.this.hasLiveListeners()) {
                                        try {
                                            MetadataPoller.notifyDetails(MetadataPoller.this, jSONObject);
                                            if (jSONObject.has("metadata-list")) {
                                                MetadataPoller.this.addMetadata(jSONObject.getJSONArray("metadata-list"));
                                            }
                                        } catch (JSONException ignored) {
                                        }
                                    }
                                    if (MetadataPoller.this.liveReportingEnabled && jSONObject.has("live-reporting")) {
                                        String string = jSONObject.getString("live-reporting");
                                        // The base64 payload is handled only when it differs from
                                        // the previous one; lastLiveReporting is updated either
                                        // way.
                                        if (!string.equals(MetadataPoller.this.lastLiveReporting)) {
                                            MetadataPoller.this.handleLiveReporting(new ByteArrayInputStream(Base64.decode(jSONObject.getString("live-reporting"), 0)));
                                        }
                                        MetadataPoller.this.lastLiveReporting = string;
                                    }
                                    // A reply without an ETag header stores null, so the next
                                    // request omits If-None-Match.
                                    MetadataPoller.this.eTag = MetadataPoller.this.connection.getHeaderField("ETag");
                                }
                            } else if (MetadataPoller.this.connection.getResponseCode() != 304 && (MetadataPoller.this.connection.getResponseCode() < 500 || MetadataPoller.this.connection.getResponseCode() >= 600)) {
                                // Back off on non-server errors and give up after too many in a row
                                if (MetadataPoller.this.retryDelay < MetadataPoller.this.maxRetryDelay) {
                                    // 1000 doubles to 2000, 4000 and on to 64000, then 128000,
                                    // after which it stops growing.
                                    MetadataPoller.this.retryDelay *= 2;
                                }
                                MetadataPoller.this.errorCount++;
                                // The tenth counted error in a row stops the poller and ends the
                                // thread.
                                if (MetadataPoller.this.errorCount >= MetadataPoller.this.maxErrors) {
                                    MetadataPoller.this.stop();
                                    return;
                                } else if (!(MetadataPoller.this.connection == null || MetadataPoller.this.connection.getErrorStream() == null)) {
                                    // Otherwise the error body is read and discarded.
                                    InteractiveAdsUtils.readStreamToString(MetadataPoller.this.connection.getErrorStream(), 1024, "UTF-8");
                                }
                            }
                            // 304 and 5xx responses reach here with no backoff and no error count,
                            // so they simply repeat at the current pace.
                            MetadataPoller.this.closeConnection();
                            long elapsed = System.currentTimeMillis() - currentTimeMillis;
                            // Pads each iteration to at least retryDelay: a 300 ms request with
                            // retryDelay 1000 sleeps 700, while a 30 s long poll does not sleep.
                            if (MetadataPoller.this.retryDelay > elapsed) {
                                Thread.sleep(MetadataPoller.this.retryDelay - elapsed);
                            }
                        } catch (IOException ignored) {
                            // Timeouts and network failures close the connection and wait the full
                            // retryDelay without counting as errors; an interrupt during that wait
                            // stops the poller.
                            MetadataPoller.this.closeConnection();
                            try {
                                Thread.sleep(MetadataPoller.this.retryDelay);
                            } catch (InterruptedException interrupted) {
                                MetadataPoller.this.stop();
                            }
                        } catch (Throwable th) {
                            // Anything else, including invalid JSON and an interrupt during the
                            // pacing sleep, stops the poller and logs the message; running is then
                            // false, so the loop ends.
                            MetadataPoller.this.stop();
                            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.t0.f", "error",
                                    Logger.Category.AUDIO_STREAM_ACCESS, th.getMessage());
                        }
                    }
                }
            });
            // Highest thread priority, 10.
            this.pollingThread.setPriority(10);
            this.pollingThread.setName("com.obleno.MetadataLongPolling");
            this.pollingThread.start();
        }
    }
}

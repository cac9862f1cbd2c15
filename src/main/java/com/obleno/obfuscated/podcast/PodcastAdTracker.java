/*
 * Tracks ads inside a podcast: it loads a VAST document, either from a cached local file or from
 * the metadata URL that decoratePodcastURL resolves, and turns each ad into an AdSlot with a
 * start, a duration and one URL list per tracking point. Player callbacks then drive a
 * java.util.Timer that runs chains of QuartileTask, firing impression and quartile tracking URLs
 * and ad events as the extrapolated playback position reaches them. While a VastLoader is still
 * parsing, position changes and pauses are stored as PlaybackRange objects, and the loader replays
 * them once it finishes. The callbacks are synchronized on the tracker, and the loader takes the
 * same lock before it publishes adSlots. onStartPlayingPodcast has to run first, because
 * onPodcastPositionChange returns early while no timer exists.
 */
package com.obleno.obfuscated.podcast;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.obleno.obfuscated.addata.AdBreak;
import com.obleno.obfuscated.adrequest.AdRequestLoader;
import com.obleno.obfuscated.ad.MediaAdResponse;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.interactive3.Sha1Utils;
import com.obleno.obfuscated.session.AdEvent;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.obfuscated.tracking.Tracker;
import com.obleno.obfuscated.tracking2.CompanionManager;
import com.obleno.sdk.AdData;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.OblenoPlaybackSessionConfiguration;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.podcast.PodcastManager;
import com.obleno.sdk.podcast.PodcastUrlListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PodcastAdTracker implements PodcastManager{

    public static final String TAG = PodcastManager.class.getSimpleName();


    /**
     * Ordinals index AdSlot.trackingUrls; NUM_TYPES is not a real point, its ordinal only gives
     * the array length of 6.
     */
    public enum TrackingPoint {
        AD_IMPRESSION,
        AD_START,
        AD_FIRST_QUARTILE,
        AD_MID_POINT,
        AD_THIRD_QUARTILE,
        AD_COMPLETE,

        NUM_TYPES
    }

    /**
     * A stretch of podcast time in milliseconds that was played while the ads were still loading;
     * VastLoader.run treats both ends as inclusive when it checks overlaps.
     */
    public static class PlaybackRange {
        public PlaybackRange(long startMs, long endMs) {
            this.startMs = startMs;
            this.endMs = endMs;
        }

        final public long startMs, endMs;
    }

    /**
     * Holds the URLs of one tracking point, plus a fired flag that makes sendTrackingUrls send the
     * list at most once until QuartileTask clears the flag.
     */
    public static class TrackingUrls extends ArrayList<String> {
        public boolean fired = false;

        /**
         * Returns the value it has just stored.
         */
        public static boolean setFired(TrackingUrls trackingUrls, boolean fired) {
            trackingUrls.fired = fired;
            return fired;
        }
    }

    /**
     * Times are the response's seconds multiplied by 1000; entries of trackingUrls stay null for
     * points that have no trackers, and sendTrackingUrls treats null as nothing to send.
     */
    public class AdSlot {
        public long startMs;
        public long durationMs;
        public AdBreak adResponse;
        public TrackingUrls[] trackingUrls = new TrackingUrls[TrackingPoint.NUM_TYPES.ordinal()];
    }

    /**
     * Runs on its own thread, started by onStartPlayingPodcast; the tracker sets stopped when a
     * newer loader replaces this one or when playback stops, so a late result does not overwrite
     * adSlots, and it fills pendingRanges while this loader is pending.
     */
    public class VastLoader implements Runnable {
        public final String filePath;
        public ArrayList<PlaybackRange> pendingRanges = new ArrayList<>();
        public boolean stopped = false;
        public boolean remote = false;
        public VastLoader(String filePath, boolean remote){
            this.filePath = filePath;
            this.remote = remote;
        }

        /**
         * remote stays false, so run reads the cached file that getCachedFilePath derives from
         * filePath.
         */
        public VastLoader(String filePath){
            this.filePath = filePath;
        }

        @Override
        public void run() {

            InputStream vastInputStream;
            HttpURLConnection urlConnection = null;

            // The local file is the SHA-1 of filePath inside the loader's cache directory; if it
            // is missing, the loader returns without touching adSlots or vastLoader.
            if(!remote){
                try {
                    vastInputStream = new FileInputStream(getCachedFilePath(filePath));
                } catch (FileNotFoundException exc) {
                    Logger.log(LoggingBehavior.ERRORS, TAG, "Could not find VAST file (" + getCachedFilePath(filePath) + ") for podcast " + filePath);

                    return;
                }
            } else {
                // Remote mode reads resolvedUrl and not filePath, so decoratePodcastURL must have
                // set it first; redirects are not followed and reads time out after 10 s.
                try {
                    urlConnection = (HttpURLConnection) new URL(resolvedUrl).openConnection();
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setInstanceFollowRedirects(false);
                    vastInputStream = urlConnection.getInputStream();
                } catch (Exception exc) {
                    Logger.log(LoggingBehavior.ERRORS, TAG, "Could not get VAST file " + resolvedUrl);
                    return;
                }
            }

            ArrayList<AdResponse> ad_responses =
                    ((AdRequestLoader) OblenoSDK.getAdsLoader()).parseAdStream(vastInputStream, AdData.AdDeliveryType.CLIENT_SIDE);

            // Close errors are ignored, because the parsed list is already in memory.
            try {
                vastInputStream.close();
                if (urlConnection != null)
                    urlConnection.disconnect();

            } catch (Exception exc) {
            }

            // With no ads, adSlots becomes null unless this loader was stopped; vastLoader stays
            // set, so later position changes keep landing in pendingRanges.
            if (ad_responses == null || ad_responses.isEmpty()) {

                Logger.log(LoggingBehavior.ERRORS, TAG, "no ads found");

                synchronized (PodcastAdTracker.this) {
                    if (!stopped)
                        adSlots = null;
                }
                return;
            }


            // vastLoader is still non-null here, so this call only records the range from the last
            // reported position up to now and restarts extrapolation from the current position.
            onPodcastPositionChange(getCurrentPosition());


            final ArrayList<AdSlot> slots = new ArrayList<AdSlot>();
            for (AdResponse ad_response : ad_responses) {
                AdSlot slot = new AdSlot();

                // Example: position 30 and duration 15 give startMs 30000 and durationMs 15000.
                slot.startMs = ad_response.position * 1000;
                slot.durationMs = ad_response.duration * 1000;
                slot.adResponse = AdBreak.fromAdResponse(ad_response);

                TrackingUrls trackingUrls = new TrackingUrls();
                // The cast requires every parsed response to be a MediaAdResponse, or it throws
                // ClassCastException.
                MediaAdResponse response = (MediaAdResponse) ad_response;
                // Impression trackers without a baseUrl are skipped, and the list is stored even
                // when it is empty.
                for (Tracker tracker : response.trackingInfo.trackingData.impressionTrackers) {
                    if (tracker.baseUrl != null) {
                        trackingUrls.add(tracker.baseUrl);
                    }
                }
                slot.trackingUrls[TrackingPoint.AD_IMPRESSION.ordinal()] = trackingUrls;

                // Event names are matched exactly in lower case; any other name goes straight to
                // the next entry.
                for (Map.Entry<String, Object> element : response.trackingInfo.trackingData.eventsByName.entrySet()) {
                    TrackingPoint type;
                    switch (element.getKey()) {
                        case "start":
                            type = TrackingPoint.AD_START;
                            break;
                        case "firstquartile":
                            type = TrackingPoint.AD_FIRST_QUARTILE;
                            break;
                        case "midpoint":
                            type = TrackingPoint.AD_MID_POINT;
                            break;
                        case "thirdquartile":
                            type = TrackingPoint.AD_THIRD_QUARTILE;
                            break;
                        case "complete":
                            type = TrackingPoint.AD_COMPLETE;
                            break;
                        default:
                            continue;
                    }

                    trackingUrls = new TrackingUrls();
                    // The value is cast to a list of Tracker, and each baseUrl is added as it is.
                    for (Tracker tracker : (ArrayList<Tracker>) element.getValue()) {
                        trackingUrls.add(tracker.baseUrl);
                    }
                    slot.trackingUrls[type.ordinal()] = trackingUrls;
                }

                slots.add(slot);
            }

            // add scheduled ads for further playback
            // NOTE that the vastLoader variable is reset at that point
            synchronized (PodcastAdTracker.this) {
                // Publishing clears vastLoader so later callbacks schedule directly; the range
                // since the last reported position is added so that the time since the call above
                // is replayed too, and the timer chain then starts from the current position.
                if (!stopped) {
                    adSlots = slots;
                    vastLoader = null;

                    long position = getCurrentPosition();

                    if (positionMs != -1) {
                        PlaybackRange range = new PlaybackRange(positionMs, position);
                        pendingRanges.add(range);
                    }

                    scheduleNextAdEvent(position);
                }
            }

            // Replays the played ranges outside the lock. The break below assumes slots are
            // ordered by startMs. Example: range 10000–40000 with a slot starting at 30000 and
            // lasting 20000 sends the impression, then start (30000), first quartile (35000) and
            // midpoint (40000).
            for (PlaybackRange range : pendingRanges) {
                for (AdSlot slot : slots) {

                    // no overlap: next slot
                    if (!(slot.startMs + slot.durationMs >= range.startMs))
                        continue;

                    // no overlap, skip further slots
                    if (!(range.endMs >= slot.startMs))
                        break;

                    // The impression is sent once per change of slot, using the same currentSlot
                    // that the timer tasks compare.
                    if (slot != currentSlot) {
                        sendTrackingUrls(slot.trackingUrls[TrackingPoint.AD_IMPRESSION.ordinal()]);
                        currentSlot = slot;
                    }
                    // Point i sits at startMs + i × quarter, and the last point uses the full
                    // duration, so the integer-division remainder does not move the end: a
                    // duration of 10001 puts complete at +10001, not +10000.
                    long delta = slot.durationMs / 4;
                    for (int i = 0; i < 5; i++) {
                        long thisDelta = slot.startMs;
                        if (i < 4) {
                            thisDelta += i * delta;
                        } else {
                            thisDelta += slot.durationMs;
                        }

                        // check overlap current range with event position
                        if (!(thisDelta >= range.startMs && range.endMs >= thisDelta)) {
                            continue;
                        }

                        // fire adequate events
                        switch (i) {
                            case 0:
                                sendTrackingUrls(slot.trackingUrls[TrackingPoint.AD_START.ordinal()]);
                                break;
                            case 1:
                                sendTrackingUrls(slot.trackingUrls[TrackingPoint.AD_FIRST_QUARTILE.ordinal()]);
                                break;
                            case 2:
                                sendTrackingUrls(slot.trackingUrls[TrackingPoint.AD_MID_POINT.ordinal()]);
                                break;
                            case 3:
                                sendTrackingUrls(slot.trackingUrls[TrackingPoint.AD_THIRD_QUARTILE.ordinal()]);
                                break;
                            case 4:
                                sendTrackingUrls(slot.trackingUrls[TrackingPoint.AD_COMPLETE.ordinal()]);
                                break;
                        }
                    }

                    // end of slot reached, clear current slot
                    if (slot.startMs + slot.durationMs <= range.endMs) {
                        // The whole slot lies inside the range, so no slot is current any more.
                        currentSlot = null;
                    }
                }
            }
        }
    }

    /**
     * A timer task for one tracking point of one slot. Its delay is worked out in podcast
     * milliseconds when the task is built, and callers divide it by playbackSpeed when they
     * schedule it. Each run schedules the following point, and AD_COMPLETE schedules the next
     * slot's AD_START, which forms one chain.
     */
    public class QuartileTask extends TimerTask {
        public final AdSlot slot;
        public final TrackingPoint point;
        public final long delayMillis;

        public Timer timer;

        public QuartileTask(Timer timer, AdSlot slot, TrackingPoint point) {
            this.timer = timer;
            this.slot = slot;
            this.point = point;

            // Example: startMs 60000 and durationMs 30000 give a quartile of 7500, so AD_MID_POINT
            // targets 75000; at position 70000 the delay is 5000, or 2500 real ms at speed 2, and
            // a point already passed gets a delay of 0.
            long timeStart = slot.startMs;
            long quartile = (slot.durationMs / 4);
            switch (point) {
                case AD_IMPRESSION:
                case AD_START:
                    break;
                case AD_FIRST_QUARTILE:
                    timeStart += quartile;
                    break;
                case AD_MID_POINT:
                    timeStart += 2 * quartile;
                    break;
                case AD_THIRD_QUARTILE:
                    timeStart += 3 * quartile;
                    break;
                case AD_COMPLETE:
                    timeStart += slot.durationMs;
                    break;
                default:
                    break;
            }

            long currentTime = getPositionOf(PodcastAdTracker.this);
            if (currentTime < timeStart) {
                delayMillis = timeStart - currentTime;
            } else {
                delayMillis = 0;
            }
        }

        @Override
        public void run() {
            // reset sending of tracking info for this ad if a certain time amount has passed

            long currentTime = System.currentTimeMillis();
            // When more than a day has passed since lastCheckTimeMillis, this slot's fired flags
            // are cleared so its URLs can be sent again; onStartPlayingPodcast also resets the
            // timestamp.
            if (currentTime - lastCheckTimeMillis > TimeUnit.DAYS.toMillis(1)) {
                for (TrackingUrls trackingUrls : slot.trackingUrls
                ) {
                    if (trackingUrls != null) TrackingUrls.setFired(trackingUrls, false);
                }

                lastCheckTimeMillis = System.currentTimeMillis();
            }

            QuartileTask next = null;

            // AD_IMPRESSION is never scheduled as a task of its own, so it would fall through to
            // default and schedule nothing.
            switch (point) {
                case AD_START:
                    //PLAYBACK STARTS: SHOW COMPANION ADS
                    playbackController.showCompanions(slot.adResponse);

                    dispatchAdEventOf(PodcastAdTracker.this, OblenoAdEvent.AdEventType.AD_BREAK_STARTED, slot.adResponse);
                    dispatchAdEventOf(PodcastAdTracker.this, OblenoAdEvent.AdEventType.IMPRESSION, slot.adResponse);
                    dispatchAdEventOf(PodcastAdTracker.this, OblenoAdEvent.AdEventType.STARTED, slot.adResponse);

                    // Skipped when scheduleNextAdEvent or the replay already made this slot
                    // current and sent its impression.
                    if (currentSlot != slot) {
                        sendTrackingUrls(slot.trackingUrls[TrackingPoint.AD_IMPRESSION.ordinal()]);

                        currentSlot = slot;
                    }

                    sendTrackingUrls(slot.trackingUrls[TrackingPoint.AD_START.ordinal()]);

                    next = new QuartileTask(timer, slot, TrackingPoint.AD_FIRST_QUARTILE);
                    break;
                case AD_FIRST_QUARTILE:
                    dispatchAdEventOf(PodcastAdTracker.this, OblenoAdEvent.AdEventType.FIRST_QUARTILE, slot.adResponse);

                    sendTrackingUrls(slot.trackingUrls[TrackingPoint.AD_FIRST_QUARTILE.ordinal()]);

                    next = new QuartileTask(timer, slot, TrackingPoint.AD_MID_POINT);
                    break;
                case AD_MID_POINT:
                    dispatchAdEventOf(PodcastAdTracker.this, OblenoAdEvent.AdEventType.MIDPOINT, slot.adResponse);

                    sendTrackingUrls(slot.trackingUrls[TrackingPoint.AD_MID_POINT.ordinal()]);

                    next = new QuartileTask(timer, slot, TrackingPoint.AD_THIRD_QUARTILE);
                    break;
                case AD_THIRD_QUARTILE:
                    dispatchAdEventOf(PodcastAdTracker.this, OblenoAdEvent.AdEventType.THIRD_QUARTILE, slot.adResponse);

                    sendTrackingUrls(slot.trackingUrls[TrackingPoint.AD_THIRD_QUARTILE.ordinal()]);

                    next = new QuartileTask(timer, slot, TrackingPoint.AD_COMPLETE);
                    break;
                case AD_COMPLETE:
                    // PLAYBACK ENDS: REMOVE COMPANIONS
                    playbackController.onAdStateChanged(false);
                    dispatchAdEventOf(PodcastAdTracker.this, OblenoAdEvent.AdEventType.COMPLETED, slot.adResponse);
                    dispatchAdEventOf(PodcastAdTracker.this, OblenoAdEvent.AdEventType.AD_BREAK_ENDED, slot.adResponse);

                    sendTrackingUrls(slot.trackingUrls[TrackingPoint.AD_COMPLETE.ordinal()]);

                    // Looks for the slot that follows this one in adSlots; after the last slot,
                    // next stays null and the chain ends.
                    boolean prev = false;
                    for (AdSlot other : adSlots) {
                        if (prev) {
                            // The new task stores the tracker's current timer for its own
                            // successors, while this task schedules it on its own timer below.
                            next = new QuartileTask(PodcastAdTracker.this.timer, other, TrackingPoint.AD_START);
                            break;
                        }

                        if (slot == other)
                            prev = true;
                    }

                    currentSlot = null;
                    break;
                default:
                    break;
            }

            if (next != null) {
                // Converts podcast time to real time: a delay of 6000 at speed 1.5 becomes 4000
                // ms.
                timer.schedule(next, Math.round(next.delayMillis / playbackSpeed));
            }
        }
    }

    /**
     * Podcast milliseconds per real millisecond, used by getCurrentPosition and by every schedule
     * call.
     */
    public float playbackSpeed = 1.0f;

    public boolean playing = false;

    /**
     * Stays null until a loader publishes, and is set back to null when the VAST document has no
     * ads.
     */
    public ArrayList<AdSlot> adSlots = null;

    public Timer timer = null;

    /**
     * The slot whose impression has already been handled, compared by identity.
     */
    public AdSlot currentSlot = null;

    /**
     * positionMs is -1 while no position has been reported; positionNanos is the System.nanoTime
     * of that report.
     */
    public long positionMs = -1;
    public long positionNanos = -1;

    public long lastCheckTimeMillis;

    public ImpressionSender requester;

    public CompanionManager playbackController;



    /**
     * Non-null while ads are loading; during that time the callbacks hand ranges to it instead of
     * scheduling tasks.
     */
    public VastLoader vastLoader;
    public String resolvedUrl;

    public OblenoAdEvent.AdEventListener adEventListener;


    public PodcastAdTracker(Context context, CompanionManager playbackController, OblenoAdEvent.AdEventListener adEventListener){
        ReportQueue.load(context);
        this.requester = new ImpressionSender(context);
        this.playbackController = playbackController;
        this.adEventListener = adEventListener;
    }

    public static long getPositionOf(PodcastAdTracker player) {
        return player.getCurrentPosition();
    }

    public final long getCurrentPosition() {
        // Extrapolates from the last report: positionMs 10000, 2,000,000,000 ns elapsed and speed
        // 1.5 give 10000 + 3000 = 13000.
        return positionMs + (long)((System.nanoTime() - positionNanos) * playbackSpeed) / 1000000L;
    }

    public final void sendTrackingUrls(TrackingUrls trackingUrls) {

        // The flag is set after the first URL is enqueued; a URL that fails to parse is logged and
        // skipped, and if every URL fails the flag stays false and a later call tries again.
        if (trackingUrls == null || trackingUrls.fired)
            return;

        for (String urlStr : trackingUrls) {
            try {
                URL url = new URL(urlStr);
                QueuedRequest qr = new QueuedRequest(url);
                requester.enqueue(qr);
                TrackingUrls.setFired(trackingUrls, true);
            } catch (Exception exc) {
                TextUtils2.logException(exc, TextUtils2.appendExceptionName(exc, new StringBuilder(), ": "), LoggingBehavior.ERRORS, TAG);
            }
        }
    }

    /**
     * Static form that the inner task classes call; it does the same as dispatchAdEvent.
     */
    public static void dispatchAdEventOf(PodcastAdTracker tracker, OblenoAdEvent.AdEventType eventType, AdBreak adBreak) {
        tracker.adEventListener.onAdEvent(new AdEvent(eventType, adBreak));
    }

    public final void dispatchAdEvent(OblenoAdEvent.AdEventType eventType, AdBreak adBreak) {
        adEventListener.onAdEvent(new AdEvent(eventType, adBreak));
    }

    public final void ensureTimer() {
        if (timer == null) {
            timer = new Timer();
        }
    }
    /**
     * The first slot not yet wholly behind the position decides what comes next. Example: a slot
     * starting at 20000 and lasting 40000 (quarter 10000) at position 35000 gives index 1, so the
     * midpoint is scheduled. A position before a slot schedules its AD_START.
     */
    public final void scheduleNextAdEvent(long position) {
        if (adSlots == null || timer == null)
            return;

        QuartileTask next = null;
        for (AdSlot currAdSlot : adSlots) {
            // At exactly startMs, currentSlot is kept, and the zero-delay AD_START task then
            // checks it before it sends the impression.
            if (position <= currAdSlot.startMs) {
                if (position < currAdSlot.startMs) {
                    currentSlot = null;
                }
                next = new QuartileTask(timer, currAdSlot, TrackingPoint.AD_START);
                break;
            }

            // A slot that has already ended removes the companions and lets the loop move to the
            // next slot.
            if (position > currAdSlot.startMs + currAdSlot.durationMs) {
                playbackController.onAdStateChanged(false);
                continue;
            }

            // Entering in the middle of a slot sends the impression, the companions and the start
            // events here, because no AD_START task will run for it.
            if (currentSlot != currAdSlot) {
                currentSlot = currAdSlot;

                sendTrackingUrls(currAdSlot.trackingUrls[TrackingPoint.AD_IMPRESSION.ordinal()]);

                playbackController.showCompanions(currAdSlot.adResponse);
                dispatchAdEvent(OblenoAdEvent.AdEventType.AD_BREAK_STARTED, currAdSlot.adResponse);
                dispatchAdEvent(OblenoAdEvent.AdEventType.IMPRESSION, currAdSlot.adResponse);
                dispatchAdEvent(OblenoAdEvent.AdEventType.STARTED, currAdSlot.adResponse);
            }

            // Index 3, and index 4 at exactly the slot's end, both fall to the default case, which
            // targets AD_COMPLETE.
            switch ((int) ((position - currAdSlot.startMs) / (currAdSlot.durationMs / 4))) {
                case 0:
                    next = new QuartileTask(timer, currAdSlot, TrackingPoint.AD_FIRST_QUARTILE);
                    break;
                case 1:
                    next = new QuartileTask(timer, currAdSlot, TrackingPoint.AD_MID_POINT);
                    break;
                case 2:
                    next = new QuartileTask(timer, currAdSlot, TrackingPoint.AD_THIRD_QUARTILE);
                    break;
                default:
                    next = new QuartileTask(timer, currAdSlot, TrackingPoint.AD_COMPLETE);
                    break;
            }

            break;
        }

        if (next == null) {
            // all slots are behind the current position
            currentSlot = null;
            return;
        }

        timer.schedule(next, Math.round(next.delayMillis / playbackSpeed));
    }

    /**
     * Cancellation runs as a zero-delay task on the old timer's own thread, after which that
     * timer's pending tasks are discarded; the field is cleared at once, so ensureTimer builds a
     * fresh Timer for the new schedule.
     */
    public final void cancelTimer() {
        if (timer == null)
            return;

        final Timer timerToCancel = timer;

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerToCancel.cancel();
            }
        }, 0);

        timer = null;
    }

    @Override
    public final void decoratePodcastURL(final String url, final PodcastUrlListener listener) {
        OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                String errorMessage = null;
                try {
                    InteractiveAdsUtils.clearCookies(url);

                    OblenoPlaybackSessionConfiguration config = new OblenoPlaybackSessionConfiguration();
                    config.enableLiveReporting = true;
                    String decoratedPodcastUrl = OblenoSDK.decorateURL(url, config);
                    URL originURL = new URL(decoratedPodcastUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) originURL.openConnection();

                    // set a read timeout of 10 seconds
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setInstanceFollowRedirects(false);

                    int responseCode = urlConnection.getResponseCode();

                    final String location = urlConnection.getHeaderField("Location");
                    if (location != null && !location.isEmpty()) {
                        Uri uri = Uri.parse(location);

                        resolvedUrl = uri.getScheme() + "://" + uri.getAuthority() + "/metadata?reporting=true&listeningSessionID=" + uri.getQueryParameter("listeningSessionID");
                    } else {
                        errorMessage = "Invalid or null location";
                    }

                    // Any status other than 302 replaces an earlier missing-location message, and
                    // no result is posted.
                    if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                        errorMessage =  "ResponseCode: " + responseCode;
                    }

                    if (errorMessage == null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(location);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Falls back to toString when the exception has no message, so onError always
                    // gets a text.
                    errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                }

                if (errorMessage != null) {
                    final String error = errorMessage;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }

            }
        });
    }

    @Override
    public synchronized void onStartPlayingPodcast(String filePath) {
        playing = true;

        lastCheckTimeMillis = System.currentTimeMillis();


        if (vastLoader != null) {
            this.vastLoader.stopped = true;
        }

        if (filePath.contains("file://")) {
            filePath = filePath.substring(7);
            this.vastLoader = new VastLoader(filePath);
        } else
            this.vastLoader = new VastLoader(filePath, true);

        Thread thread = new Thread(this.vastLoader);
        thread.start();

        cancelTimer();

        ensureTimer();

        currentSlot = null;
        positionMs = -1;
        onPodcastPositionChange(0);

        final String loggedPath = filePath;
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "onStartPlayingPodcast", Logger.Category.AUDIO_STREAM_ACCESS, new HashMap<String, Object>() {{ put("filePath", loggedPath); }});
    }

    @Override
    public synchronized void onPodcastPositionChange(final long position) {
        // Without a timer (before start, after a pause or after a stop), the change is ignored
        // entirely, and positionMs is left as it was.
        if (timer == null)
            return;

        // use clean timer start position
        cancelTimer();
        ensureTimer();

        // adding last reported playback range
        long previous = positionMs;
        // The end of the previous range is extrapolated before positionMs and positionNanos are
        // overwritten.
        long time = getCurrentPosition();

        positionMs = position;
        positionNanos = System.nanoTime();

        if (playing) {
            if (vastLoader != null) {
                if (previous != -1) {
                    PlaybackRange range = new PlaybackRange(previous, time);
                    vastLoader.pendingRanges.add(range);
                }

                return;
            }

            scheduleNextAdEvent(position);
        }

        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "onPodcastPositionChange", Logger.Category.AUDIO_STREAM_ACCESS, new HashMap<String, Object>() { { put("position", position); } });
    }

    @Override
    public synchronized void onResumePlayingPodcast(final long position) {
        // A repeated resume is ignored; the timer has to exist before onPodcastPositionChange, or
        // that call returns early.
        if (playing)
            return;

        playing = true;

        ensureTimer();

        onPodcastPositionChange(position);

        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "onResumePlayingPodcast", Logger.Category.AUDIO_STREAM_ACCESS, new HashMap<String, Object>() { { put("position", position); } });
    }

    @Override
    public synchronized void onPausePlayingPodcast(final long position) {
        // A repeated pause is ignored.
        if (!playing)
            return;

        playing = false;

        if (timer != null) {
            cancelTimer();

            if (vastLoader != null && positionMs != -1) {
                // The played range goes to the loader, and positionMs is reset so that the next
                // position change does not count the paused gap as played.
                PlaybackRange range = new PlaybackRange(positionMs, position);
                vastLoader.pendingRanges.add(range);

                // reset last playback position
                positionMs = -1;
            }
        }

        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "onPausePlayingPodcast", Logger.Category.AUDIO_STREAM_ACCESS, new HashMap<String, Object>() {{ put("position", position);  }});
    }

    @Override
    public synchronized void onStopPlayingPodcast() {
        // The loader is abandoned only when a position is recorded; after a pause positionMs is
        // -1, so the pending loader keeps running and can still publish slots.
        playing = false;

        if (timer != null) {
            cancelTimer();

            if (vastLoader != null) {
                if (positionMs != -1) {
                    vastLoader.stopped = true;
                    vastLoader = null;
                }
            }
        }

        // Clears the cookies of the resolved metadata URL.
        InteractiveAdsUtils.clearCookies(resolvedUrl);

        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "onStopPlayingPodcast", Logger.Category.AUDIO_STREAM_ACCESS);
    }

    @Override
    public void removePodcast(final String filePath) {
        // Deletes both the podcast file and its cached VAST copy, ignoring whether each delete
        // succeeds.
        new File(filePath).delete();
        new File(getCachedFilePath(filePath)).delete();

        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "onRemovePodcast", Logger.Category.AUDIO_STREAM_ACCESS, new HashMap<String, Object>() {{ put("filePath", filePath); }});
    }

    @Override
    public void setPlaybackSpeed(float playbackSpeed) {
        // The pause captures the position at the old speed, and the resume restarts extrapolation
        // and scheduling at the new one.
        if (playing) {
            onPausePlayingPodcast(getCurrentPosition());
            this.playbackSpeed = playbackSpeed;
            onResumePlayingPodcast(getCurrentPosition());
        } else {
            this.playbackSpeed = playbackSpeed;
        }
    }

    /**
     * Builds the same cache key that the local VastLoader reads and removePodcast deletes.
     */
    public static String getCachedFilePath(String file) {
        AdRequestLoader loader = (AdRequestLoader) OblenoSDK.getAdsLoader();

        return loader.cacheDir + "/" + Sha1Utils.sha1(file);
    }
}

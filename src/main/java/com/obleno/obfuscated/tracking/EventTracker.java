/*
 * Sends ad and video lifecycle events to the tracker lists held in a shared TrackingData. Each
 * public track method picks a list and passes it to dispatch, which calls sendEvent on every
 * non-null tracker in that list. The list is either a field of TrackingData or one looked up by
 * tag in eventsByName or fallbackEventsByName. The one-time video milestones and the impression
 * record a flag in trackedFlags, so a repeat call logs and returns without sending. Each track
 * method is synchronized on this instance, so a flag is checked and set as one step.
 */
package com.obleno.obfuscated.tracking;

import android.os.Looper;

import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.HashMap;

public class EventTracker {
    /**
     * Read again on every call rather than copied, so the lists it holds at call time are the ones
     * used.
     */
    public TrackingData trackingData;
    /**
     * Keys are milestone names such as onVideoStart, and a true value blocks a repeat. This class
     * only ever sets entries to true, so each guarded milestone sends at most once per instance.
     */
    public HashMap<String, Boolean> trackedFlags = new HashMap<>();

    public EventTracker(TrackingData trackingData) {
        this.trackingData = trackingData;
    }

    /**
     * Logs how many entries the list has, then sends to each non-null tracker in list order. The
     * list must not be null, because size() is called first. Lists from findEvents are empty
     * rather than null when a tag is absent.
     */
    public final void dispatch(final TrackingEvent trackingEvent, ArrayList<Tracker> trackers) {
        int size = trackers.size();
        StringBuilder summary = TextUtils2.builderOf("tracking event:");
        summary.append(trackingEvent.name);
        summary.append(" found ");
        summary.append(size);
        summary.append(" mathces");
        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.c", summary.toString());

        for (int index = 0; index < size; index++) {
            // Get the tracker at the index
            final Tracker tracker = trackers.get(index);
            // Skip empty entries in the list
            if (tracker == null) {
                continue;
            }

            StringBuilder builder = TextUtils2.builderOf("executing tracking event:");
            builder.append(trackingEvent.name);
            Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.c", builder.toString());
            // On the main thread the request goes to the executor, elsewhere it is sent directly
            if (Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    // Each tracker gets its own task, so the blocking HTTP call stays off the UI
                    // thread, where Android forbids network access. This method returns before any
                    // request finishes, and the boolean from sendEvent is ignored.
                    OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            tracker.sendEvent(trackingEvent);
                        }
                    });
                } catch (Exception e) {
                    // If the executor rejects a task, the error is logged and the loop continues,
                    // so one failure does not stop the remaining trackers.
                    LoggingBehavior logError = LoggingBehavior.ERRORS;
                    StringBuilder execException = TextUtils2.builderOf("executeOnCollection exception:");
                    TextUtils2.logExceptionString(e, execException, logError, "com.obleno.obfuscated.o.c");
                }
            } else {
                // Off the main thread, requests run one after another on the caller's thread while
                // it still holds the lock of the calling track method.
                tracker.sendEvent(trackingEvent);
            }
        }

    }

    /**
     * Sends to the general trackers list with no guard against repeats.
     */
    public synchronized void trackAdTrackers(TrackingEvent trackingEvent) {
        ArrayList<Tracker> adtrackers = trackingData.trackers;
        dispatch(trackingEvent, adtrackers);
    }

    /**
     * Looks up the creativeview tag in the fallback map, and an absent tag leads only to log
     * lines.
     */
    public synchronized void trackCreativeViewFallback(TrackingEvent trackingEvent) {
        ArrayList<Tracker> events = findFallbackEvents("creativeview");
        dispatch(trackingEvent, events);
    }

    public synchronized void trackCreativeView(TrackingEvent trackingEvent) {
        ArrayList<Tracker> events = findEvents("creativeview");
        dispatch(trackingEvent, events);
    }

    /**
     * Sends to eventList first and then to the customclick tag list, so a tracker that appears in
     * both lists gets two requests.
     */
    public synchronized void trackCustomClick(TrackingEvent trackingEvent) {
        ArrayList<Tracker> adEvents = trackingData.eventList;
        dispatch(trackingEvent, adEvents);

        ArrayList<Tracker> eventsCustomClick = findEvents("customclick");
        dispatch(trackingEvent, eventsCustomClick);
    }

    /**
     * The flag is set before dispatching, so the milestone counts as tracked even when the
     * complete list is empty. Later calls then return early.
     */
    public synchronized void trackVideoComplete(TrackingEvent trackingEvent) {
        Boolean completeTrackedAlready = this.trackedFlags.get("onVideoComplete");
        if (completeTrackedAlready != null && this.trackedFlags.get("onVideoComplete").equals(true)) {
            Logger.log(LoggingBehavior.ERRORS, "c", "already tracked the onVideoComplete");
            return;
        }
        this.trackedFlags.put("onVideoComplete", true);
        ArrayList<Tracker> eventsComplete = findEvents("complete");
        dispatch(trackingEvent, eventsComplete);
    }

    /**
     * Follows the same once-only pattern as trackVideoComplete, keyed on onVideoFirstQuartile with
     * tag firstquartile.
     */
    public synchronized void trackFirstQuartile(TrackingEvent trackingEvent) {
        Boolean firstQuartileAlready = this.trackedFlags.get("onVideoFirstQuartile");
        if (firstQuartileAlready != null && this.trackedFlags.get("onVideoFirstQuartile").equals(true)) {
            Logger.log(LoggingBehavior.ERRORS, "c", "already tracked the onVideoFirstQuartile");
            return;
        }
        this.trackedFlags.put("onVideoFirstQuartile", true);
        ArrayList<Tracker> eventsFirstQuartile = findEvents("firstquartile");
        dispatch(trackingEvent, eventsFirstQuartile);
    }

    /**
     * Follows the same once-only pattern, keyed on onVideoMidPoint with tag midpoint.
     */
    public synchronized void trackMidpoint(TrackingEvent trackingEvent) {
        Boolean midpointAlready = this.trackedFlags.get("onVideoMidPoint");
        if (midpointAlready != null && this.trackedFlags.get("onVideoMidPoint").equals(true)) {
            Logger.log(LoggingBehavior.ERRORS, "c", "already tracked the onVideoMidPoint");
            return;
        }
        this.trackedFlags.put("onVideoMidPoint", true);
        ArrayList<Tracker> eventsmidpoint = findEvents("midpoint");
        dispatch(trackingEvent, eventsmidpoint);
    }

    /**
     * Follows the same once-only pattern, keyed on onVideoStart with tag start.
     */
    public synchronized void trackVideoStart(TrackingEvent trackingEvent) {
        Boolean startTrackedAlready = this.trackedFlags.get("onVideoStart");
        if (startTrackedAlready != null && this.trackedFlags.get("onVideoStart").equals(true)) {
            Logger.log(LoggingBehavior.ERRORS, "c", "already tracked the onVideoStart");
            return;
        }
        this.trackedFlags.put("onVideoStart", true);
        ArrayList<Tracker> eventsStart = findEvents("start");
        dispatch(trackingEvent, eventsStart);
    }

    /**
     * Follows the same once-only pattern, keyed on onVideoThirdQuartile with tag thirdquartile.
     */
    public synchronized void trackThirdQuartile(TrackingEvent trackingEvent) {
        Boolean startTrackedAlready = this.trackedFlags.get("onVideoThirdQuartile");
        if (startTrackedAlready != null && this.trackedFlags.get("onVideoThirdQuartile").equals(true)) {
            Logger.log(LoggingBehavior.ERRORS, "c", "already tracked the onVideoThirdQuartile");
            return;
        }
        this.trackedFlags.put("onVideoThirdQuartile", true);
        ArrayList<Tracker> eventsStart = findEvents("thirdquartile");
        dispatch(trackingEvent, eventsStart);
    }

    /**
     * After the once-only guard, sends to impressionTrackers, then to eTagImpressionTrackers if
     * that list is set, then to the impression tag list. impressionTrackers is read without a null
     * check, so it must be set before this call.
     */
    public synchronized void trackImpression(TrackingEvent trackingEvent) {
        Boolean trackedImpression = this.trackedFlags.get("trackImpression");
        if (trackedImpression != null && this.trackedFlags.get("trackImpression").equals(true)) {
            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.c", "already tracked the impression");
            return;
        }
        this.trackedFlags.put("trackImpression", true);

        if (this.trackingData.impressionTrackers.size() > 0) {
            StringBuilder impressionCount = TextUtils2.builderOf("track impressions, number of impression urls: ");
            impressionCount.append(this.trackingData.impressionTrackers.size());
            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.c", impressionCount.toString());
        } else {
            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.c", "track impressions, number of impression urls urls: 0");
        }

        ArrayList<Tracker> adTrackers = this.trackingData.impressionTrackers;
        dispatch(trackingEvent, adTrackers);

        if (this.trackingData.eTagImpressionTrackers != null) {
            StringBuilder etagCount = TextUtils2.builderOf("track e tag impressions, number of e tag impression urls: ");
            etagCount.append(this.trackingData.eTagImpressionTrackers.size());
            Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.c", etagCount.toString());
        } else {
            Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.c", "track e tag impressions, number of e tag impression urls: 0");
        }

        ArrayList<Tracker> etagImpressionTrackers = this.trackingData.eTagImpressionTrackers;
        // The e-tag list is optional, and when it is null only this group is skipped.
        if (etagImpressionTrackers != null) {
            dispatch(trackingEvent, etagImpressionTrackers);
        }

        ArrayList<Tracker> eventsCustomClick = findEvents("impression");
        dispatch(trackingEvent, eventsCustomClick);
    }

    /**
     * Returns the list stored under an exact, case-sensitive tag, not a copy. If the map or the
     * entry is missing, it logs and returns a new empty list. The cast is unchecked, so a value
     * that is not a list throws ClassCastException here.
     */
    public final synchronized ArrayList<Tracker> findEvents(String name) {
        ArrayList<Tracker> trackersForTag = new ArrayList<>();
        if (this.trackingData.eventsByName != null && this.trackingData.eventsByName.get(name) != null) {
            trackersForTag = (ArrayList<Tracker>) this.trackingData.eventsByName.get(name);
        } else {
            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.c", "No tracking events found! for: " + name);
        }
        return trackersForTag;
    }

    /**
     * Does the same lookup as findEvents, but against fallbackEventsByName.
     */
    public final synchronized ArrayList<Tracker> findFallbackEvents(String name) {
        ArrayList<Tracker> trackersForTag = new ArrayList<>();
        if (this.trackingData.fallbackEventsByName != null && this.trackingData.fallbackEventsByName.get(name) != null) {
            trackersForTag = (ArrayList<Tracker>) this.trackingData.fallbackEventsByName.get(name);
        } else {
            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.c", "No tracking events found! for: " + name);
        }

        return trackersForTag;
    }

    /**
     * Has no once-only guard, unlike the quartile milestones, so every call sends again.
     */
    public synchronized void trackFiveSeconds(TrackingEvent trackingEvent) {
        ArrayList<Tracker> eventsmidpoint = findEvents("5seconds");
        dispatch(trackingEvent, eventsmidpoint);
    }
}

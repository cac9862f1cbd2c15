/*
 * Sends app analytics events to Firebase Analytics through one shared instance.
 * startStreamTracking records the current stream's type, category and content in a StreamData,
 * saves it through SharedPreferenceHelper and logs an SS event. updateStreamContent changes only
 * the content, and the listening-time and AS events read the same data back, reloading it from
 * preferences when the static field is empty. Ad, battery-dialog and user-info events carry no
 * stream data. getInstance must run first, because it creates the preference helper the stream
 * methods use.
 */
package com.ixsavel.radio.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;

public class AnalyticsManager {

	public static final String TAG = AnalyticsManager.class.getName();

	private FirebaseAnalytics mFirebaseAnalytics;

	private static AnalyticsManager sInstance;

    /**
     * Static, so it is shared by every caller; it is null in a new process until tracking starts
     * or a send or update method reloads it from preferences.
     */
    private static StreamData mStreamData;

    private static SharedPreferenceHelper preferencesHelper;

	private static final String AD_REQUEST_EVENT_KEY = "adRequest";
	private static final String AD_IMPRESSION_EVENT_KEY = "adImpression";
	private static final String AD_PLAY_EVENT_KEY = "adPlay";
	private static final String AD_COMPLETE_EVENT_KEY = "adComplete";
	private static final String BATTERY_DIALOG_EVENT_KEY = "batteryDialog";
	private static final String LISTENING_TIME_EVENT_KEY = "listeningTime";
	private static final String SS_EVENT_KEY = "SS";
	private static final String AS_EVENT_KEY = "AS";
	private static final String USER_INFO_EVENT_KEY = "userInfoChanged";

	// parameters keys
	private static final String TYPE_PARAM_KEY = "type";
	private static final String CATEGORY_PARAM_KEY = "category";
	private static final String CONTENT_PARAM_KEY = "content";

    /**
     * Sent as a string on SS and listening-time events; it is a fixed value, not a measured time.
     */
    private static final String LISTENING_DURATION_TICK = "180";
    private static final String TYPE_DURATION_KEY = "duration";

	// it is refered to SS event only
    private static final String SS_PARAM_KEY = "ss";

	// is used with AS event
    private static final String AS_PARAM_KEY = "as";

    private static final String AGE_PARAM_KEY = "age";
	private static final String GENDER_PARAM_KEY = "gender";
	private static final String LOCATION_PARAM_KEY = "location";

	public static final String TYPE_RADIO_FM_KEY = "radio/fm";
	public static final String TYPE_RADIO_DIGITAL_KEY = "radio/digital";
	public static final String TYPE_CATCHUP_KEY = "catchup";
	public static final String TYPE_PODCAST_KEY = "podcast";

	public static final String CATEGORY_LIVE_KEY = "live";

	/**
	 * The instance and the preference helper are created together on the first call; the context
	 * passed on later calls is not used.
	 */
	public static AnalyticsManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AnalyticsManager(context);
            preferencesHelper = new SharedPreferenceHelper(context);
		}

		return sInstance;
	}

    public void startStreamTracking(String streamType, String category, String content,
                                    boolean isAgeDeclared, boolean isGenderDeclared, boolean isLocationDeclared) {

        // mFirebaseAnalytics is set in the constructor; when it is null nothing is stored or sent.
        if (mFirebaseAnalytics != null) {

            mStreamData = new StreamData(streamType, category, content);

            // Saved before the event is sent, so that later calls can restore the stream data
            // after the static field is lost.
            preferencesHelper.setStreamData(mStreamData);

            sendSSEvent(mStreamData.mId, mStreamData.mCategory, mStreamData.mContent,
                    isAgeDeclared, isGenderDeclared, isLocationDeclared);

        }
    }

    /**
     * Same as the full overload, with age, gender and location all reported as not declared.
     */
    public void startStreamTracking(String streamType, String category, String content) {
        startStreamTracking(streamType, category, content, false, false, false);
    }

    public void updateStreamContent(String content) {

        if (mFirebaseAnalytics != null) {

            if (mStreamData == null) { // if app was killed then we need the last values persisted
                mStreamData = preferencesHelper.getStreamData();
            }

            // Only the content changes; type and category keep the values from the last
            // startStreamTracking.
            mStreamData.mContent = content;

            preferencesHelper.setStreamData(mStreamData);
        }
    }

	public void sendBatteryDialogEvent() {
        trackEvent(BATTERY_DIALOG_EVENT_KEY, null);
	}

	public void sendAdImpressionEvent() {
        trackEvent(AD_IMPRESSION_EVENT_KEY, null);
	}

	public void sendAdRequestEvent() {
        trackEvent(AD_REQUEST_EVENT_KEY, null);
	}

	public void sendAdCompleteEvent() {
        trackEvent(AD_COMPLETE_EVENT_KEY, null);
	}

	public void sendAdPlayEvent() {
        trackEvent(AD_PLAY_EVENT_KEY, null);
	}

	/**
	 * Reports the current stream's type, category and content together with the fixed duration
	 * value.
	 */
	public void sendListeningTimeEvent() {

        if (mStreamData == null) { // if app was killed then we need the last values persisted
            mStreamData = preferencesHelper.getStreamData();
        }

		Log.d(TAG, "Listening time event with type: "
				+ mStreamData.mId
				+ " category: " + mStreamData.mCategory
				+ " and content: " + mStreamData.mContent);

		Bundle bundle = new Bundle();

		bundle.putString(TYPE_PARAM_KEY, mStreamData.mId);
		bundle.putString(CATEGORY_PARAM_KEY, mStreamData.mCategory);
		bundle.putString(CONTENT_PARAM_KEY, mStreamData.mContent);
		bundle.putString(TYPE_DURATION_KEY, LISTENING_DURATION_TICK);

        trackEvent(LISTENING_TIME_EVENT_KEY, bundle);
	}

	/**
	 * Same three stream values as the listening-time event, plus an "as" flag of "1" and no
	 * duration.
	 */
	public void sendASEvent() {

        if (mStreamData == null) { // if app was killed then we need the last values persisted
            mStreamData = preferencesHelper.getStreamData();
        }

		Log.d(TAG, "Send AS event with type: "
				+ mStreamData.mId
				+ " category: " + mStreamData.mCategory
				+ " and content: " + mStreamData.mContent);

		Bundle bundle = new Bundle();

		bundle.putString(TYPE_PARAM_KEY, mStreamData.mId);
		bundle.putString(CATEGORY_PARAM_KEY, mStreamData.mCategory);
		bundle.putString(CONTENT_PARAM_KEY, mStreamData.mContent);
		bundle.putString(AS_PARAM_KEY, "1");

        trackEvent(AS_EVENT_KEY, bundle);
	}

	/**
	 * The three flags are stored as booleans, while every other event parameter here is a string.
	 */
	public void sendUserInfoEvent(boolean isAgeDeclared, boolean isGenderDeclared, boolean isLocationDeclared) {

		Log.d(TAG, "Send User Info event with age: "
				+ isAgeDeclared
				+ " gender: " + isGenderDeclared
				+ " and location: " + isLocationDeclared);

		Bundle bundle = new Bundle();

		bundle.putBoolean(AGE_PARAM_KEY, isAgeDeclared);
		bundle.putBoolean(GENDER_PARAM_KEY, isGenderDeclared);
		bundle.putBoolean(LOCATION_PARAM_KEY, isLocationDeclared);

        trackEvent(USER_INFO_EVENT_KEY, bundle);
	}

	/**
	 * startStreamTracking passes the values it has just stored in mStreamData, so the log line and
	 * the bundle show the same data. The bundle adds the duration, an "ss" flag of "1" and the
	 * three declared flags.
	 */
	private void sendSSEvent(String streamType, String category, String content,
                             boolean isAgeDeclared, boolean isGenderDeclared, boolean isLocationDeclared) {

		Log.d(TAG, "Send SS event with type: "
				+ mStreamData.mId
				+ " category: " + mStreamData.mCategory
				+ " and content: " + mStreamData.mContent);

		Bundle bundle = new Bundle();

		bundle.putString(TYPE_PARAM_KEY, streamType);
		bundle.putString(CATEGORY_PARAM_KEY, category);
		bundle.putString(CONTENT_PARAM_KEY, content);
		bundle.putString(TYPE_DURATION_KEY, LISTENING_DURATION_TICK);
		bundle.putString(SS_PARAM_KEY, "1");

		bundle.putBoolean(AGE_PARAM_KEY, isAgeDeclared);
		bundle.putBoolean(GENDER_PARAM_KEY, isGenderDeclared);
		bundle.putBoolean(LOCATION_PARAM_KEY, isLocationDeclared);

        trackEvent(SS_EVENT_KEY, bundle);
	}

	/**
	 * Every event goes through here; a null bundle sends the event with no parameters.
	 */
	private void trackEvent(String event, Bundle bundle) {

		mFirebaseAnalytics.logEvent(event, bundle);
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private AnalyticsManager(Context context) {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	/**
	 * The outer class reads and writes these private fields directly. The public no-argument
	 * constructor leaves all three as empty strings.
	 */
	public static final class StreamData{

        private String mId = "";
        private String mCategory = "";
        private String mContent = "";

		public StreamData(){

        }

        private StreamData(String id, String category, String content){

		    mId = id;
		    mCategory = category;
		    mContent = content;
        }
    }

}

/*
 * Wraps the app's default SharedPreferences. Settings, user and stream data are saved as Gson JSON
 * strings and read back as new empty objects when nothing is stored. It also keeps the client id,
 * cast route and session ids, one-shot flags, and favourite channel ids. Favourite ids are saved
 * as a JSON array of strings and turned back into Longs when read.
 */
package com.ixsavel.radio.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.ixsavel.radio.analytics.AnalyticsManager;
import com.ixsavel.radio.dto.Settings;
import com.ixsavel.radio.model.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SharedPreferenceHelper {

	private static final String TAG = SharedPreferenceHelper.class.getSimpleName();

	public static final String KEY_USER_DATA = "user_data";
	public static final String KEY_FAVORITES = "favorites";
	public static final String FAVORITES_CHANNELS = "favorites_channels";
	public static final String STREAM_DATA = "stream_data";
	public static final String KEY_SHARE_DATA_CONSENT = "share_data_consent";
	public static final String SETTINGS_TIMESTAMP = "timestamp";
	public static final String USER = "user";
	public static final String KEY_CLIENT_ID = "client_id";
	public static final String KEY_TUTORIAL = "tutorial";
	public static final String KEY_SLEEP_MODE = "sleep_mode";
	public static final String KEY_CC_ROUTE_ID = "route_id";
	public static final String KEY_CC_SESSION_ID = "session_id";
	public static final String SETTINGS = "settings";

	/**
	 * Set once in the constructor; it stays null if the lookup there throws.
	 */
	private SharedPreferences mPrefs;

	public SharedPreferenceHelper(Context context) {
		try {
			mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public void setClientId(String clientId) {
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString(KEY_CLIENT_ID, clientId);
		// commit writes synchronously before returning, unlike the apply calls used for most other
		// keys.
		edit.commit();
	}

	public String getClientId() {
		return mPrefs.getString(KEY_CLIENT_ID, "");
	}

	/**
	 * getClientId falls back to an empty string, so an id that was never stored makes this false.
	 */
	public boolean hasValidClient() {
		return !getClientId().equals("");
	}

	public void setSettings(Settings settings) {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		Gson gson = new Gson();
		prefsEditor.putString(SETTINGS, gson.toJson(settings));
		prefsEditor.apply();
	}

	public Settings getSettings() {
		Gson gson = new Gson();
		String json = mPrefs.getString(SETTINGS, "");
		// Gson returns null for the empty default, so missing settings come back as a new Settings
		// instance.
		Settings settings = gson.fromJson(json, Settings.class);
		if (settings == null) {
			settings = new Settings();
		}
		return settings;
	}

	public void setUser(User user) {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		Gson gson = new Gson();
		prefsEditor.putString(USER, gson.toJson(user));
		prefsEditor.apply();
	}

	public User getUser() {
		Gson gson = new Gson();
		String json = mPrefs.getString(USER, "");
		// Same fallback as getSettings: nothing stored gives a fresh User.
		User user = gson.fromJson(json, User.class);
		if (user == null) {
			user = new User();
		}
		return user;
	}

	/**
	 * Settings count as valid only when they are stored, a fetch timestamp exists, and at most 10
	 * whole minutes have passed since that timestamp.
	 */
	public boolean isAppSettingValid() {
		boolean isValid = false;
		long lastFetchTime = mPrefs.getLong(SETTINGS_TIMESTAMP, 0);
		long diff = 0;
		if (lastFetchTime != 0) {
			long now = Calendar.getInstance().getTimeInMillis();
			// Minutes elapsed since the settings were stored
			diff = (now - mPrefs.getLong(SETTINGS_TIMESTAMP, 0)) / 1000 / 60;
		}

		if (!settingsAreEmpty() && lastFetchTime != 0 && diff <= 10) {
			isValid = true;
		}

		return isValid;
	}

	private boolean settingsAreEmpty() {
		// True both when the key is absent and when an empty string was stored.
		return mPrefs.getString(SETTINGS, "").equals("");
	}

	public void setTutorialFlag(boolean shown) {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putBoolean(KEY_TUTORIAL, shown);
		prefsEditor.apply();
	}

	public void setSleepModeFlag(boolean shown) {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putBoolean(KEY_SLEEP_MODE, shown);
		prefsEditor.apply();
	}

	public boolean tutorialHasBeenShown() {
		return mPrefs.getBoolean(KEY_TUTORIAL, false);
	}

	public boolean shouldShowShareUserDataConsent() {
		// Defaults to true, so the consent prompt is due until disableDataConsentFlag stores
		// false.
		return mPrefs.getBoolean(KEY_SHARE_DATA_CONSENT, true);
	}

	public boolean shouldRequestUserData() {
		// Defaults to true until disableUserDataFlag stores false.
		return mPrefs.getBoolean(KEY_USER_DATA, true);
	}

	public boolean shouldRequestFavourites() {
		// Defaults to true until disableFavoritesFlag stores false, which setFavouritesChannels
		// also does.
		return mPrefs.getBoolean(KEY_FAVORITES, true);
	}

	public void disableUserDataFlag() {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putBoolean(KEY_USER_DATA, false);
		prefsEditor.apply();
	}

	public void disableFavoritesFlag() {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putBoolean(KEY_FAVORITES, false);
		prefsEditor.apply();
	}

	public void disableDataConsentFlag() {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putBoolean(KEY_SHARE_DATA_CONSENT, false);
		prefsEditor.apply();
	}

	public boolean sleepModeScreenHasBeenShown() {
		return mPrefs.getBoolean(KEY_SLEEP_MODE, false);
	}

	public void setCCRouteId(String ccRouteId) {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putString(KEY_CC_ROUTE_ID, ccRouteId);
		prefsEditor.apply();
	}

	public void setCCSessionId(String ccSessionId) {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putString(KEY_CC_SESSION_ID, ccSessionId);
		prefsEditor.commit();
	}

	/**
	 * Stores empty strings in a single commit instead of removing the keys, so the getters return
	 * the same empty value as when nothing was ever set.
	 */
	public void clearCCInfo() {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putString(KEY_CC_ROUTE_ID, "");
		prefsEditor.putString(KEY_CC_SESSION_ID, "");
		prefsEditor.commit();
	}

	public String getCCRouteId() {
		return mPrefs.getString(KEY_CC_ROUTE_ID, "");
	}

	public String getCCSessionId() {
		return mPrefs.getString(KEY_CC_SESSION_ID, "");
	}

	public void setFavouritesChannels(List<Long> playlists) {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		Gson gson = new Gson();
		// A null list becomes an empty list, so "[]" is stored.
		ArrayList<String> channelsId = parseToStringArray(playlists);
		prefsEditor.putString(FAVORITES_CHANNELS, gson.toJson(channelsId));
		prefsEditor.apply();

		// Saving favourites also marks them as no longer needing a request.
		disableFavoritesFlag();
	}

	public ArrayList<Long> getFavouritesChannels() {
		Gson gson = new Gson();
		String json = mPrefs.getString(FAVORITES_CHANNELS, "");
		// With the raw ArrayList type, Gson reads the JSON strings back as String elements. When
		// the key is missing, the result is null and the method returns an empty list.
		ArrayList<String> simpleList = gson.fromJson(json, ArrayList.class);
		return parseToLongArray(simpleList);
	}

	public void setStreamData(AnalyticsManager.StreamData streamData) {
		mPrefs.edit().putString(STREAM_DATA, new Gson().toJson(streamData)).apply();
	}

	public AnalyticsManager.StreamData getStreamData() {
		AnalyticsManager.StreamData streamData = new Gson().fromJson(mPrefs.getString(STREAM_DATA, ""), AnalyticsManager.StreamData.class);
		// Same fallback as the other JSON getters: nothing stored gives a new StreamData.
		return streamData == null ? new AnalyticsManager.StreamData() : streamData;
	}

	private ArrayList<Long> parseToLongArray(ArrayList<String> simpleList) {
		ArrayList<Long> longList = new ArrayList<>();
		if (simpleList != null) {
			for (String simpleValue : simpleList) {
				// Long.valueOf throws NumberFormatException for any element that is not a decimal
				// number.
				longList.add(Long.valueOf(simpleValue));
			}
		}

		return longList;
	}

	private ArrayList<String> parseToStringArray(List<Long> playlists) {
		ArrayList<String> stringList = new ArrayList<>();
		if (playlists != null) {
			for (Long longValue : playlists) {
				stringList.add(String.valueOf(longValue));
			}
		}

		return stringList;
	}
}

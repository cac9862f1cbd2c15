/*
 * Base for interactive ad events parsed from JSON. The constructor fills string params, a list of
 * tracking-event maps, and notification maps keyed by event name. Each section is parsed in its
 * own try block, so a missing or malformed section is logged while the others still load.
 * Subclasses supply getEventName, which is called during construction to key the single
 * "notification" entry.
 */
package com.obleno.obfuscated.interactive;

import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class InteractiveEvent {

	/**
	 * Null when the "params" object is absent or reading any entry fails.
	 */
	public Map<String, String> params;
	/**
	 * Null when the array is absent or any element fails to parse.
	 */
	public ArrayList<Map<String, String>> trackingEvents;
	/**
	 * Keyed by event name; it is always assigned by the constructor, even when empty.
	 */
	public Map<String, Map<String, String>> notifications;

	public InteractiveEvent(JSONObject object) {
		try {
			object.getString("version");
		} catch (Exception e) {
			TextUtils2.logThrowable(e, TextUtils2.appendThrowableName(e, (new StringBuilder()), ": "), LoggingBehavior.ERRORS, "InteractiveAds");
		}

		Map map;
		try {
			JSONObject paramsObject = object.getJSONObject("params");
			map = new HashMap();
			Iterator iterator = paramsObject.keys();

			while(iterator.hasNext()) {
				String key = (String)iterator.next();
				map.put(key, paramsObject.getString(key));
			}

			// Assigned only after every key is copied, so a failure partway through leaves params
			// null rather than partial.
			this.params = map;
		} catch (Exception e) {
			TextUtils2.logThrowable(e, TextUtils2.appendThrowableName(e, (new StringBuilder()), ": "), LoggingBehavior.ERRORS, "InteractiveAds");
		}

		try {
			JSONArray trackingArray = object.getJSONArray("trackingEvents");
			List list = new ArrayList();

			for(int i = 0; i < trackingArray.length(); ++i) {
				JSONObject jsonObject = trackingArray.getJSONObject(i);
				map = new HashMap();
				Iterator iterator = jsonObject.keys();

				while(iterator.hasNext()) {
					String key = (String)iterator.next();
					map.put(key, jsonObject.getString(key));
				}

				list.add(map);
			}

			this.trackingEvents = (ArrayList) list;
		} catch (Exception e) {
			TextUtils2.logThrowable(e, TextUtils2.appendThrowableName(e, (new StringBuilder()), ": "), LoggingBehavior.ERRORS, "InteractiveAds");
		}

		HashMap notificationMap = new HashMap();

		try {
			if (object.has("notification")) {
				// Calls the subclass's getEventName from the constructor, so that method must not
				// depend on subclass fields; a DetectedEvent, for example, stores this entry under
				// "detected".
				notificationMap.put(this.getEventName(), InteractiveAdsUtils.jsonToMap(object.getJSONObject("notification")));
			}
		} catch (Exception e) {
			TextUtils2.logThrowable(e, TextUtils2.appendThrowableName(e, (new StringBuilder()), ": "), LoggingBehavior.ERRORS, "InteractiveAds");
		}

		try {
			if (object.has("notifications")) {
				JSONObject notificationsObject = object.getJSONObject("notifications");
				Iterator keyIterator = notificationsObject.keys();

				// iOS-only entries are skipped; the Android suffix is stripped from the key
				while(true) {
					while(true) {
						String key;
						do {
							if (!keyIterator.hasNext()) {
								this.notifications = notificationMap;
								return;
							}

							key = (String)keyIterator.next();
						} while(key.endsWith("-ios"));

						Map<String, String> notification = InteractiveAdsUtils.jsonToMap(notificationsObject.getJSONObject(key));
						// A stripped key that equals an existing one, including the getEventName
						// entry, overwrites it; for example, "detected-android" replaces
						// "detected".
						if (key.endsWith("-android")) {
							key = key.replace("-android", "");
						}

						notificationMap.put(key, notification);
					}
				}
			}
		} catch (Exception e) {
			TextUtils2.logThrowable(e, TextUtils2.appendThrowableName(e, (new StringBuilder()), ": "), LoggingBehavior.ERRORS, "InteractiveAds");
		}

		// Reached when "notifications" is absent or parsing failed; entries added before the
		// failure are kept.
		this.notifications = notificationMap;
	}

	public abstract String getEventName();
}

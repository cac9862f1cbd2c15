/*
 * Turns the "events" array of a JSON string into EventAction entries, keeping the array's order.
 */
package com.obleno.obfuscated.interactive;

import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventList {
	public List<EventAction> events;

	/**
	 * events is never null: invalid JSON or a missing array gives an empty list. A non-object
	 * element is logged and stops the loop, and the entries parsed before it are kept.
	 */
	public EventList(String json) {
		List list = new ArrayList();
		try {
			JSONObject root = new JSONObject(json);
			if (root.has("events")) {
				JSONArray jsonArray = root.getJSONArray("events");

				for(int i = 0; i < jsonArray.length(); ++i) {
					JSONObject jsonObject = (JSONObject)jsonArray.get(i);
					list.add(new EventAction(jsonObject));
				}
			}
		} catch (Exception e) {
			TextUtils2.logThrowable(e, TextUtils2.appendThrowableName(e, (new StringBuilder()), ": "), LoggingBehavior.ERRORS, "InteractiveAds");
		}

		this.events = list;
	}
}

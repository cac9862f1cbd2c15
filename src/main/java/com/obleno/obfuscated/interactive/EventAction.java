/*
 * Pairs a detection method with the action it triggers, either given directly or parsed from the
 * optional "method" and "actionType" objects.
 */
package com.obleno.obfuscated.interactive;

import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.debug.LoggingBehavior;

import org.json.JSONObject;

public class EventAction {
	public DetectedEvent method;
	public FinishedAction action;

	public EventAction(FinishedAction action, DetectedEvent method) {
		this.action = action;
		this.method = method;
	}

	/**
	 * A missing key leaves that field null. A non-object value is logged and stops parsing, so the
	 * action stays null when the method fails.
	 */
	public EventAction(JSONObject object) {
		try {
			if (object.has("method")) {
				this.method = new DetectedEvent(object.getJSONObject("method"));
			}

			if (object.has("actionType")) {
				this.action = new FinishedAction(object.getJSONObject("actionType"));
			}
		} catch (Exception e) {
			TextUtils2.logThrowable(e, TextUtils2.appendThrowableName(e, (new StringBuilder()), ": "), LoggingBehavior.ERRORS, "InteractiveAds");
		}

	}
}

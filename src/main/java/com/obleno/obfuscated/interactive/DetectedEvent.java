/*
 * Interactive event named "detected" whose interaction type is read from the JSON "id" string; an
 * unreadable id is logged and leaves methodType null.
 */
package com.obleno.obfuscated.interactive;

import com.obleno.obfuscated.interaction.InteractionType;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.debug.LoggingBehavior;

import org.json.JSONObject;

public class DetectedEvent extends InteractiveEvent {

	public InteractionType methodType;

	public DetectedEvent(JSONObject object) {
		super(object);

		try {
			this.methodType = InteractionType.fromValue(object.getString("id"));
		} catch (Exception e) {
			TextUtils2.logThrowable(e, TextUtils2.appendThrowableName(e, (new StringBuilder()), ": "), LoggingBehavior.ERRORS, "InteractiveAds");
		}

	}

	/**
	 * Passes an empty JSON object, so the base constructor logs the missing sections and leaves
	 * params and trackingEvents null.
	 */
	public DetectedEvent(InteractionType interactionType) {
		super(new JSONObject());
		this.methodType = interactionType;
	}

	@Override
	public String getEventName() {
		return "detected";
	}
}

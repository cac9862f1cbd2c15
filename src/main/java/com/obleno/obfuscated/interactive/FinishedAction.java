/*
 * Interactive event named "finished" whose action type is read from the JSON "id" string; a failed
 * read is logged and leaves actionType null.
 */
package com.obleno.obfuscated.interactive;

import com.obleno.obfuscated.interaction.AdActionType;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.debug.LoggingBehavior;

import org.json.JSONObject;

public class FinishedAction extends InteractiveEvent {

	public AdActionType actionType;

	public FinishedAction(JSONObject object) {
		super(object);

		try {
			this.actionType = AdActionType.fromValue(object.getString("id"));
		} catch (Exception e) {
			TextUtils2.logThrowable(e, TextUtils2.appendThrowableName(e, (new StringBuilder()), ": "), LoggingBehavior.ERRORS, "InteractiveAds");
		}
	}

	@Override
	public String getEventName() {
		return "finished";
	}
}

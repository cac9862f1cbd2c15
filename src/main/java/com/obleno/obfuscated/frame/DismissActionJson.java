package com.obleno.obfuscated.frame;

import org.json.JSONException;
import org.json.JSONObject;

public class DismissActionJson extends JSONObject {
    public DismissActionJson(InAppNotificationDialog inAppNotificationDialog) throws JSONException {
        put("id", "in-app-notification-dismiss");
    }
}

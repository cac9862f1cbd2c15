package com.obleno.obfuscated.frame;

import com.obleno.obfuscated.interaction.AdActionType;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenLinkActionJson extends JSONObject {
    public final String url;

    public OpenLinkActionJson(InAppNotificationDialog inAppNotificationDialog, String url) throws JSONException {
        this.url = url;
        put("id", AdActionType.BROWSE);
        put("params", new JSONObject() {
            {
                put("url", OpenLinkActionJson.this.url);
            }
        });
    }
}

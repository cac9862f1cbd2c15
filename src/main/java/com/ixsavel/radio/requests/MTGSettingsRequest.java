package com.ixsavel.radio.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.ixsavel.radio.dto.Settings;
import com.ixsavel.radio.exceptions.ConversionException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request made by Volley as soon as Settings are requested
 */
public class MTGSettingsRequest extends JsonRequest<Settings> {

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request {@link Method} to use
     * @param url           URL to fetch the JSON at
     * @param jsonRequest   A {@link JSONObject} to post with the request. Null is allowed and
     *                      indicates no parameters will be posted along with request.
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public MTGSettingsRequest(int method, String url, JSONObject jsonRequest,
                              Listener<Settings> listener, ErrorListener errorListener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    /**
     * Constructor which defaults to <code>GET</code> if <code>jsonRequest</code> is
     * <code>null</code>, <code>POST</code> otherwise.
     *
     * @see #MTGSettingsRequest(int, String, JSONObject, Listener, ErrorListener)
     */
    public MTGSettingsRequest(String url, JSONObject jsonRequest, Listener<Settings> listener,
                              ErrorListener errorListener) {
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
    }

    /**
     * Parses the network response expecting a {@link Settings} object
     * @param response architecture response
     * @return Settings Object
     * @see Settings
     */
    @Override
    public Response<Settings> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        JSONObject jsonobject;
        try {
            jsonobject = new JSONObject(jsonString);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
        Settings settings;
        try {
            // A conversion failure is reported as a plain VolleyError, while malformed JSON is
            // reported as a ParseError.
            settings = convertJsonToDTO(jsonobject);
        } catch (ConversionException e) {
            return Response.error(new VolleyError(e));
        }
        return Response.success(settings, HttpHeaderParser.parseCacheHeaders(response));
    }

    public Settings convertJsonToDTO(JSONObject json) throws ConversionException {

        // Every top-level key is optional: absent or null leaves the Settings default. A present
        // key with missing inner fields or the wrong type fails the whole settings response.
        Settings parsedSettings = new Settings();

        try {
            //Retrieve the share settings
            if (!json.isNull("share")) {
                JSONObject shareJson = json.getJSONObject("share");
                parsedSettings.setShareMessage(shareJson.getString("message"));
                parsedSettings.setShareUrl(shareJson.getString("url"));
            }
            //Retrieve the channels configurations
            if (!json.isNull("channels")) {
                JSONObject channelsJson = json.getJSONObject("channels");
                Map<String, Boolean> channelsList = getChannelsConfigFromJson(channelsJson);
                parsedSettings.setChannelsConfig(channelsList);
            }
            //Retrieve the data related to the updates
            if (!json.isNull("force_update")) {
                JSONObject forceUpdateJson = json.getJSONObject("force_update");
                // Any non-zero force counts as true, so 2 gives true.
                parsedSettings.setForce(forceUpdateJson.getInt("force") != 0);
                parsedSettings.setForceUrl(forceUpdateJson.getString("url"));
                parsedSettings.setInfoText(forceUpdateJson.getString("info_txt"));
                parsedSettings.setButtonText(forceUpdateJson.getString("button_txt"));
            }
            //Retrieve the privacy policy
            if (!json.isNull("privacy_policy")) {
                parsedSettings.setPrivacyPolicyUrl(json.getString("privacy_policy"));
            }
            //Set if favourites are enabled for the catchup
            if (!json.isNull("catchup_favourite_enabled")) {
                // Only exactly 1 enables favourites, so 2 gives false, unlike force and
                // catchup_enabled.
                parsedSettings.setFavouriteEnabled(json.getInt("catchup_favourite_enabled") == 1);
            }
            //Set Contact Form Url
            if (!json.isNull("contact_form")) {
                parsedSettings.setContactFormUrl(json.getString("contact_form"));
            }
            //Retrieve the server time
            if (!json.isNull("server_time")) {
                parsedSettings.setServerTime(json.getLong("server_time"));
            }
            //Retrieve if catchup is enabled or not
            if (!json.isNull("catchup_enabled")) {
                // Any non-zero value enables catchup.
                parsedSettings.setCatchupEnabled(json.getInt("catchup_enabled") != 0);
            }
            if (!json.isNull("podcast_channel")) {
                // podcastEnabled is only ever set to true here. Without podcast_channel it keeps
                // its default.
                parsedSettings.setPodcastEnabled(true);
                parsedSettings.setPodcastChannel(json.getLong("podcast_channel"));
            }
            if (!json.isNull("favourite_channels")) {
                // Entries that are not numbers are dropped, and the rest keep their order.
                ArrayList<Long> favChannels = parseJSONArrayToArrayList(json.getJSONArray("favourite_channels"));
                parsedSettings.setFavouriteChannels(favChannels);
            }
            return parsedSettings;
        } catch (JSONException e) {
            throw new ConversionException(
                    "An exception has been thrown whilst attempting to convert the JSON response" + e.getMessage(), e);
        }
    }

    /**
     * Null input gives an empty list. Each entry that getLong cannot read is logged and skipped
     * without failing the settings.
     */
    private ArrayList parseJSONArrayToArrayList(JSONArray jsonArray) {
        ArrayList list = new ArrayList();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    list.add(jsonArray.getLong(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Builds the channel configuration map from the channels object
     * @param channelsJson object mapping each channel key to a "1" (enabled) or other value
     * @return Map consisting in the channel -> enabled Map
     */
    private Map<String, Boolean> getChannelsConfigFromJson(JSONObject channelsJson) {

        // HashMap keeps no key order, so the server's channel order is lost.
        Map<String, Boolean> channelsList =  new HashMap<String, Boolean>();

        Iterator iterator = channelsJson.keys();
        try {
            while (iterator.hasNext()){
                String key = (String)iterator.next();
                String value = channelsJson.getString(key);
                // The value is compared as text. A numeric 1 and the string "1" both give true,
                // while true, "true" and 2 give false.
                channelsList.put(key, value.equals("1"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return channelsList;
    }
}

package com.ixsavel.radio.requests;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.ixsavel.radio.dto.Branding;
import com.ixsavel.radio.dto.Distribution;
import com.ixsavel.radio.dto.DistributionFormat;
import com.ixsavel.radio.dto.DistributionMap;
import com.ixsavel.radio.dto.DistributionType;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.exceptions.ConversionException;
import com.ixsavel.radio.helpers.ImageUrlHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class {@link MTGStationInfoRequest} handles the JSONRequest, JSONResponse and
 * does the necessary conversions.
 */
public class MTGStationInfoRequest extends JsonRequest<RadioStation> {

    public MTGStationInfoRequest(int method, String url, JSONObject jsonRequest,
                                 Response.Listener<RadioStation> listener, Response.ErrorListener errorListener) {
        // No retry policy is set, so Volley's default timeout and retries apply.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
    }

    /**
     * This constructor verifies the JSON so that the type of request can be defined. If the
     * JSON is null, then a GET request is generated rather than a POST request.
     * @param url The string URL used to fetch data from the server
     * @param jsonRequest The JSON object used to call the API
     * @param listener The response listener
     * @param errorListener The error listener.
     */
    public MTGStationInfoRequest(String url, JSONObject jsonRequest,
                                 Response.Listener<RadioStation> listener, Response.ErrorListener errorListener) {
        this((jsonRequest == null) ? Request.Method.GET : Request.Method.POST, url, jsonRequest,
             listener, errorListener);
    }

    /**
     * Modifies the parsing of the network response.
     * @param response The NetworkResponse object which contains the Response from the Server
     * @return Response<RadioStation> Contains a RadioStation object.
     */
    @Override
    public Response<RadioStation> parseNetworkResponse(NetworkResponse response) {

        //Gets the network response data as a byte array, and turns it into a String.
        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }

        JSONObject jsonObject;
        try {
            // The body must be a single JSON object.
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }

        //Converts the JSON object to the RadioStation object
        RadioStation radioStation;
        try {
            radioStation = convertJsonToDTO(jsonObject);
        } catch (ConversionException e) {
            return Response.error(new VolleyError(e));
        }
        return Response.success(radioStation, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Takes the {@link JSONObject} returned by the server and converts it into a {@link RadioStation}
     * object
     * @param radioStationObject A {@link JSONObject} instance
     * @return A {@link RadioStation} object i.e. {@link com.ixsavel.radio.dto}
     * @throws ConversionException Any exception thrown whilst attempting to convert the
     * object {@link com.ixsavel.radio.exceptions}
     */

    public RadioStation convertJsonToDTO(JSONObject radioStationObject) throws ConversionException {
        RadioStation radioStation = new RadioStation();
        DistributionMap distributionMap = new DistributionMap();
        try {
            radioStation.setId(radioStationObject.getLong("id"));
            radioStation.setName(radioStationObject.getString("name"));
            radioStation.setDescription(radioStationObject.getString("description"));
            // Both branding images come from the same logo value at different sizes. The raw logo
            // value is also stored separately below.
            radioStation.setBranding(new Branding(
                    ImageUrlHelper.getImageUrl(radioStationObject.getString("logo"),
                                                        ImageUrlHelper.getListIconSize()),
                    ImageUrlHelper.getImageUrl(radioStationObject.getString("logo"),
                                                        ImageUrlHelper.getLargeSize()),
                    radioStationObject.getString("slogan")));
            radioStation.setStationLogo(radioStationObject.getString("logo"));
            // Every station parsed here is marked enabled and gets no locale.
            radioStation.setEnabled(true);
            radioStation.setLocale(null);
            // Uppercasing with Locale.ROOT keeps the enum match independent of the device
            // language. The type must then equal a StationType constant name exactly.
            radioStation.setStationType(RadioStation.StationType.valueOf(radioStationObject
                                        .getString("type").toUpperCase(Locale.ROOT)));

            // With no livestream entries, the station keeps an empty stream URL and MP3 as its
            // format.
            String audioStreamUrl = "";
            DistributionFormat distributionFormat = DistributionFormat.MP3;
            ArrayList<String> fallbacks = new ArrayList<>();
            ArrayList<DistributionFormat> fallbackFormats = new ArrayList<>();

            if(!radioStationObject.isNull("livestream")) {
                JSONArray livestreams = radioStationObject.getJSONArray("livestream");
                int count = 0;
                // Stops at the first null entry or the end of the array.
                while(!livestreams.isNull(count)) {
                    JSONObject distributionObject = livestreams.getJSONObject(count);
                    // The first entry whose format is exactly "AAC" becomes the primary stream.
                    // Every entry, that one included, is also added to the fallbacks in source
                    // order. For example, [MP3 a, AAC b, HLS c] gives primary b as AAC and
                    // fallbacks a, b, c.
                    if(TextUtils.isEmpty(audioStreamUrl)) {
                        if(distributionObject.getString("format").equals("AAC")) {
                            audioStreamUrl = distributionObject.getString("url");
                            distributionFormat = DistributionFormat.AAC;
                        }
                    }
                    fallbacks.add(distributionObject.getString("url"));
                    fallbackFormats.add(getDistributionFormatFromJson(distributionObject
                            .getString("format")));
                    count++;
                }
            }
            // If we didn't find an AAC stream, resort to whatever.
            if(TextUtils.isEmpty(audioStreamUrl)) {
                // With no AAC entry, the first listed stream and its format become the primary.
                if(!fallbacks.isEmpty()) {
                    audioStreamUrl = fallbacks.get(0);
                    distributionFormat = fallbackFormats.get(0);
                }
            }

            List<Distribution> distributiontype = new ArrayList<Distribution>();
            // The station has a single audio distribution, stored under the key "Live".
            Distribution distribution = new Distribution(
                    radioStationObject.getLong("id"), DistributionType.AUDIO_STREAM,
                    audioStreamUrl, distributionFormat);
            distribution.setFallbacks(fallbacks, fallbackFormats);
            distributiontype.add(distribution);
            distributionMap.put("Live", distributiontype);
            radioStation.setDistributions(distributionMap);

        } catch (JSONException e) {
            throw new ConversionException("An exception has been thrown whilst attempting to convert" +
                                               " the JSON response" + e.getMessage(), e);
        }
        return radioStation;
    }

    /**
     * Formats are matched case-sensitively. Unknown formats map to MP3, the same format used when
     * nothing is listed.
     */
    private DistributionFormat getDistributionFormatFromJson(String jsonDistributionFormat) {
        switch (jsonDistributionFormat) {
            case "AAC": return DistributionFormat.AAC;
            case "MP3": return DistributionFormat.MP3;
            case "HLS": return DistributionFormat.HLS;
            default: return DistributionFormat.MP3;
        }
    }
}

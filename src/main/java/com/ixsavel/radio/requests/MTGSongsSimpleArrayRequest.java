package com.ixsavel.radio.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.ixsavel.radio.dto.SongItem;
import com.ixsavel.radio.exceptions.ConversionException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request converts the JSON response into a {@link java.util.List} of {@link SongItem} objects
 */
public class MTGSongsSimpleArrayRequest extends JsonRequest<List<SongItem>> {

    public MTGSongsSimpleArrayRequest(int method, String url, JSONObject jsonRequest,
                                      Response.Listener<List<SongItem>> listener, Response.ErrorListener errorListener) {
        // No retry policy is set, so Volley's default timeout and retries apply.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
              errorListener);
    }

    /**
     * This constructor verifies the JSON so that the type of request can be defined. If the
     * JSON is null, then a GET request is generated rather than a POST request.
     * @param url The string URL used to fetch data from the server
     * @param jsonRequest The JSON object used to call the API
     * @param listener The response listener
     * @param errorListener The error listener.
     */
    public MTGSongsSimpleArrayRequest(String url, JSONObject jsonRequest,
                                      Response.Listener<List<SongItem>> listener,
                                      Response.ErrorListener errorListener) {
        this((jsonRequest == null) ? Request.Method.GET : Request.Method.POST, url, jsonRequest,
             listener, errorListener);
    }

    /**
     * Modifies the parsing of the network response.
     * @param response The NetworkResponse object which contains the Response from the Server
     * @return Response<SongItem> Contains a List of SongItem objects.
     */
    @Override
    public Response<List<SongItem>> parseNetworkResponse(NetworkResponse response) {

        List<SongItem> songsList = new ArrayList<SongItem>();
        //Gets the network response data as a byte array, and turns it into a String.
        String jsonString;
        try {
            jsonString= new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        JSONArray jsonArray;
        try {
            // The body must be a top-level JSON array. An object body is a ParseError.
            jsonArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }

        int count = 0;
        // Stops at the first JSON null or past the last index, so a null element drops every
        // element after it. An empty array gives an empty list.
        while(!jsonArray.isNull(count)) {
            JSONObject jsonObject;
            try {
                jsonObject = jsonArray.getJSONObject(count);
            } catch (JSONException e) {
                // An element that is not an object fails the whole response instead of being
                // skipped.
                return Response.error(new ParseError(e));
            }

            //Converts the JSON object to the SongItem object
            SongItem songItem;
            try {
                songItem = convertJsonToDTO(jsonObject);
            } catch (ConversionException e) {
                // One bad item fails the whole list, so no partial list is delivered.
                return Response.error(new VolleyError(e));
            }

            songsList.add(songItem);
            count++;
        }

       return Response.success(songsList, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Takes the {@link JSONObject} returned by the server and converts it into a {@link SongItem}
     * object
     * @param songItemJSON A {@link JSONObject} instance
     * @return A {@link SongItem} object i.e. {@link com.ixsavel.radio.dto}
     * @throws ConversionException Any exception thrown whilst attempting to convert the
     * object {@link com.ixsavel.radio.exceptions}
     */
    public SongItem convertJsonToDTO(JSONObject songItemJSON) throws ConversionException {
        // Only artist and title are read and both are required. Other SongItem fields keep their
        // defaults.
        SongItem songItem = new SongItem();
        try {
            songItem.setArtist(songItemJSON.getString("artist"));
            songItem.setTitle(songItemJSON.getString("title"));
        } catch(JSONException e) {
            throw new ConversionException("An exception has been thrown whilst attempting to convert" +
                                               " the JSON response" + e.getMessage(), e);
        }
        return songItem;
    }

}

package com.ixsavel.radio.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.ixsavel.radio.dto.Branding;
import com.ixsavel.radio.dto.Category;
import com.ixsavel.radio.exceptions.ConversionException;
import com.ixsavel.radio.helpers.ImageUrlHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request made by Volley as soon as a new Category Schedule is requested
 */
public class MTGCategoryRequest extends JsonRequest<List<Category>> {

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
    public MTGCategoryRequest(int method, String url, JSONObject jsonRequest,
                              Listener<List<Category>> listener, ErrorListener errorListener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    /**
     * Constructor which defaults to <code>GET</code> if <code>jsonRequest</code> is
     * <code>null</code>, <code>POST</code> otherwise.
     *
     * @see #MTGCategoryRequest(int, String, JSONObject, Listener, ErrorListener)
     */
    public MTGCategoryRequest(String url, JSONObject jsonRequest, Listener<List<Category>> listener,
                              ErrorListener errorListener) {
        // The method follows from the body: a request with parameters becomes POST, one without
        // becomes GET.
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
    }

    /**
     * Parses the network response expecting an arraylist of {@link Category} objects
     * @param response architecture response
     * @return ArrayList with the converted Categories
     * @see Category
     */
    @Override
    public Response<List<Category>> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        JSONArray jsonarray ;
        try {
            jsonarray= new JSONArray(jsonString);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
        List<Category> categories = new ArrayList<Category>();
        // The walk ends at the first missing or JSON null element, so a null in the middle drops
        // every category after it.
        int i = 0;
        //Walk through the array elements
        while (!jsonarray.isNull(i)) {
            //Get the current Json Object
            JSONObject jsonobject ;
            try {
                jsonobject= jsonarray.getJSONObject(i);
            } catch (JSONException e) {
                // An element that is not an object fails the whole response as a ParseError.
                return Response.error(new ParseError(e));
            }
            try {
                categories.add(convertJsonToDTO(jsonobject));
            } catch (ConversionException e) {
                // A failed conversion is wrapped in a plain VolleyError, not a ParseError, so
                // error listeners see a different type than for malformed JSON.
                return Response.error(new VolleyError(e));
            }
            //Increment the current item
            i++;
        }
        return Response.success(categories, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Converts a JsonObject to a Category
     * @param json correspondent Json
     * @return Category created
     * @throws ConversionException Exception if it is not possible to convert json to Category
     */
    public Category convertJsonToDTO(JSONObject json) throws ConversionException {



        Category parsedCategory = new Category();

        // id, title, slug, description, parent, channel_id, categories and image are required, and
        // any missing one throws. parent must be numeric, so a JSON null parent also fails.
        // audio_amount is optional and optInt gives 0 when it is absent. Only the length of
        // categories is kept; the child objects are not parsed.
        try {
            //Retrieve the basic information for the category
            parsedCategory.setId(json.getLong("id"));
            parsedCategory.setTitle(json.getString("title"));
            parsedCategory.setSlug(json.getString("slug"));
            parsedCategory.setDescription(json.getString("description"));
            //Set the parent category
            parsedCategory.setParentId(json.getLong("parent"));
            //Set the station id
            parsedCategory.setStationId(json.getLong("channel_id"));
            //Set the number of episodes
            parsedCategory.setNbrOfEpisodes(json.optInt("audio_amount"));
            //Get the children number
            parsedCategory.setNbrOfChildren(json.getJSONArray("categories").length());
            //Get the logo url
            parsedCategory.setProgramLogo(json.getString("image"));
            // The Branding image is the category image resized to the list icon size through
            // ImageUrlHelper, while programLogo keeps the raw image value.
            Branding branding = new Branding(
                        ImageUrlHelper.getImageUrl(json.getString("image"), ImageUrlHelper.getListIconSize()),
                        "",
                         json.getString("description"));

            //Get the channel associated to the content
            if (!json.isNull("channel")) {
                // Station logo and name are only set when a channel is present, otherwise they
                // stay at Category's defaults.
                JSONObject channelJson =  json.getJSONObject("channel");
                // A null or missing logo or name becomes an empty string instead of failing the
                // conversion.
                String programLogo = (!channelJson.isNull("logo")) ? channelJson.getString("logo") : "";
                String channelName = (!channelJson.isNull("name")) ?channelJson.getString("name") : "";
                parsedCategory.setStationLogo(programLogo);
                parsedCategory.setStationName(channelName);
            }
            parsedCategory.setBranding(branding);

            return parsedCategory;
        } catch (JSONException e) {
            // Every JSONException is rethrown as ConversionException, and the caller turns it into
            // a failed response.
            throw new ConversionException(
                    "An exception has been thrown whilst attempting to convert the JSON response" + e.getMessage(), e);
        }

    }
}

/*
 * Parses a category listing into Category objects for a Volley request. parseNetworkResponse first
 * reads the channel's name and logo into request fields, then converts each entry of "categories",
 * and convertJsonToDTO copies those fields into every Category it builds. When "contents" is
 * non-empty, the root object itself is converted into one more Category with no children and
 * appended last. A JSON problem in the root or in any listed category fails the whole response.
 */
package com.ixsavel.radio.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.ixsavel.radio.dto.Category;
import com.ixsavel.radio.exceptions.ConversionException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTGSubCategoryRequest extends JsonRequest<List<Category>> {
    /**
     * Shared with convertJsonToDTO. These stay empty unless the response has a non-null "channel",
     * and a null name or logo in that channel also becomes empty.
     */
    private String stationName = "";
    private String stationLogo = "";

    public MTGSubCategoryRequest(int method, String url, JSONObject jsonRequest, Response.Listener<List<Category>> listener,
            Response.ErrorListener errorListener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
    }

    public MTGSubCategoryRequest(String url, JSONObject jsonRequest, Response.Listener<List<Category>> listener,
            Response.ErrorListener errorListener) {
        this((jsonRequest == null) ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Response<List<Category>> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        JSONObject jsonRootOBJ = null;
        JSONObject jsonCategoryChannel = null;
        JSONArray jsonCategories = null;
        JSONArray jsonCategoryContent = null;

        //Get the String response (JSON) from the server
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }

        //Get a JSONObject from the String that has been returned.
        try {
            jsonRootOBJ = new JSONObject(jsonString);
            // "categories" and "contents" are both required arrays; if either is missing, the
            // response fails.
            jsonCategories = jsonRootOBJ.getJSONArray("categories");
            jsonCategoryContent = jsonRootOBJ.getJSONArray("contents");

            // This must run before any conversion so that every Category, including the root one,
            // gets the channel's name and logo.
            if (!jsonRootOBJ.isNull("channel")) {
                jsonCategoryChannel = jsonRootOBJ.getJSONObject("channel");
                String stationLogo = (!jsonCategoryChannel.isNull("logo")) ? jsonCategoryChannel.getString("logo") : "";
                String stationName = (!jsonCategoryChannel.isNull("name")) ? jsonCategoryChannel.getString("name") : "";

                this.stationLogo = stationLogo;
                this.stationName = stationName;
            }
        } catch (JSONException jsonException) {
            return Response.error(new ParseError(jsonException));
        }

        List<Category> categories = new ArrayList<>();

        int i = 0;
        // The loop stops at the end of the array or at the first null entry; an entry that is not
        // an object, or one that fails conversion, fails the whole response.
        while (!jsonCategories.isNull(i)) {

            //Get the JSONOBject for a specific category
            Category category;
            JSONObject jsonCategory;
            try {
                jsonCategory = jsonCategories.getJSONObject(i);
            } catch (JSONException e) {
                return Response.error(new ParseError(e));
            }

            //Convert the JSON into a Category object.
            try {
                category = convertJsonToDTO(jsonCategory);
            } catch (ConversionException e) {
                return Response.error(new VolleyError(e));
            }
            categories.add(category);
            i++;
        }

        // A root with contents becomes the last Category, with its child count forced to 0. If
        // converting the root fails, the error is only printed, and a Category made with new
        // Category() is added in its place, still with 0 children.
        if (jsonCategoryContent.length() > 0) {
            Category date = new Category();
            try {
                date = convertJsonToDTO(jsonRootOBJ);
            } catch (ConversionException e) {
                e.printStackTrace();
            }

            date.setNbrOfChildren(0);
            categories.add(date);
        }

        return Response.success(categories, HttpHeaderParser.parseCacheHeaders(response));
    }// end parseNetworkResponse

    //Holds the majority conversion logic.
    public Category convertJsonToDTO(JSONObject json) throws ConversionException {
        // id, title, description, parent, channel_id and image are required. children and
        // audio_amount default to 0 when missing or not numeric. The station name and logo come
        // from the request's fields, not from the given object.
        Category category = new Category();
        Long id;
        String title;
        String description;

        Long parentId;
        Long stationId;
        int nbrOfChildren;
        int nbrOfEpisodes;
        String imageUrl;

        try {
            id = json.getLong("id");
            title = json.getString("title");
            description = json.getString("description");

            parentId = json.getLong("parent");
            stationId = json.getLong("channel_id");
            nbrOfChildren = json.optInt("children");
            nbrOfEpisodes = json.optInt("audio_amount");
            imageUrl = json.getString("image");

            category.setId(id);
            category.setTitle(title);
            category.setDescription(description);
            category.setParentId(parentId);
            category.setStationId(stationId);
            category.setNbrOfChildren(nbrOfChildren);
            category.setNbrOfEpisodes(nbrOfEpisodes);
            category.setProgramLogo(imageUrl);
            category.setStationName(stationName);
            category.setStationLogo(stationLogo);
        } catch (JSONException je) {
            throw new ConversionException("An exception has been thrown whilst attempting to convert the JSON response"
                    + je.getMessage(), je);
        }

        return category;
    }
}

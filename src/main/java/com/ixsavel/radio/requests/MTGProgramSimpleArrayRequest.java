package com.ixsavel.radio.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.jayway.jsonpath.InvalidPathException;
import com.jayway.jsonpath.JsonPath;
import com.ixsavel.radio.dto.Distribution;
import com.ixsavel.radio.dto.DistributionFormat;
import com.ixsavel.radio.dto.DistributionMap;
import com.ixsavel.radio.dto.DistributionType;
import com.ixsavel.radio.dto.ProgramItem;
import com.ixsavel.radio.dto.Skin;
import com.ixsavel.radio.exceptions.ConversionException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request made by Volley as soon as a new Schedule is requested
 */
public class MTGProgramSimpleArrayRequest extends JsonRequest<List<ProgramItem>> {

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
    public MTGProgramSimpleArrayRequest(int method, String url, JSONObject jsonRequest,
                                        Listener<List<ProgramItem>> listener, ErrorListener errorListener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    /**
     * Constructor which defaults to <code>GET</code> if <code>jsonRequest</code> is
     * <code>null</code>, <code>POST</code> otherwise.
     *
     * @see #MTGProgramSimpleArrayRequest(int, String, JSONObject, Listener, ErrorListener)
     */
    public MTGProgramSimpleArrayRequest(String url, JSONObject jsonRequest, Listener<List<ProgramItem>> listener,
                                        ErrorListener errorListener) {
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
    }

    /**
     * Parses the network response expecting an arraylist of {@link ProgramItem} objects
     * @param response architecture response
     * @return ArrayList with the converted programs
     * @see ProgramItem
     */
    @Override
    public Response<List<ProgramItem>> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        JSONArray jsonarray ;
        try {
            jsonarray = new JSONArray(jsonString);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
        // Unlike the other requests, bad elements are skipped instead of failing the response. A
        // JSON null or non-object makes getJSONObject throw, and a failed conversion is dropped,
        // so the list can be shorter than the array or empty.
        List<ProgramItem> programs = new ArrayList<ProgramItem>();
        //Walk through the array elements
        for (int i = 0; i < jsonarray.length(); i++) {
            //Get the current Json Object
            JSONObject jsonobject ;
            try {
                jsonobject = jsonarray.getJSONObject(i);
                if (jsonobject == null) continue;
            } catch (JSONException e) {
                continue;
            }
            try {
                ProgramItem currentProgram;
                currentProgram = convertJsonToDTO(jsonobject);
                programs.add(currentProgram);
            } catch (ConversionException e) {
                continue;
            }
        }
        return Response.success(programs, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Converts a JsonObject to a ProgramItem
     * @param json correspondent Json
     * @return ProgramItem created
     * @throws ConversionException Exception if it is not possible to parse the json
     */
    public ProgramItem convertJsonToDTO(JSONObject json) throws ConversionException {

        ProgramItem parsedProgram = new ProgramItem();
        DistributionMap distributionMap = new DistributionMap();

        try {
            //Retrieve the basic information for the program
            parsedProgram.setId(json.getLong("id"));
            parsedProgram.setName(json.getString("title"));
            parsedProgram.setDescription(json.getString("description"));
            parsedProgram.setPublishDate(json.getString("publishdate"));
            if (!json.isNull("image"))
                parsedProgram.setProgramImage(json.getString("image"));

            // Defaulting to an empty string means the logo is never left unset when there is no
            // category or channel.
            parsedProgram.setStationLogo("");
            // Only the first category is used. An empty categories array makes getJSONObject(0)
            // throw, and the item is skipped.
            if (!json.isNull("categories")) {
                //Get the categories array
                JSONArray categoriesArray = json.getJSONArray("categories");
                //Get the first category
                JSONObject categoryJson = categoriesArray.getJSONObject(0);
                //Get the station id
                parsedProgram.setStationId(categoryJson.getLong("channel_id"));
                //Get the category image
                parsedProgram.setCategoryLogo(categoryJson.getString("image"));
                //Get the channel associated to the content
                Skin parsedSkin= new Skin();
                // Inside channel, logo and the four app color keys are required. A missing one
                // skips the item.
                if (!categoryJson.isNull("channel")) {
                    JSONObject channelJson =  categoryJson.getJSONObject("channel");
                    //Get the channel logo
                    parsedProgram.setStationLogo(channelJson.getString("logo"));
                    //Set the branding color
                    parsedSkin.setProgressbarColor(channelJson.getString("app_progressbar_color"));
                    //Set the playerbar color
                    parsedSkin.setPlayerBarColor(channelJson.getString("app_playerbar_color"));
                    //Set the gradient colors
                    parsedSkin.setGradientTopColor(channelJson.getString("app_gradient_top"));
                    parsedSkin.setGradientBottomColor(channelJson.getString("app_gradient_bottom"));
                }
                // The skin is set whenever categories exist, even with default colors when there
                // is no channel.
                parsedProgram.setStationSkin(parsedSkin);
            } else {
                // A station id of -1 marks an item that has no categories.
                parsedProgram.setStationId(-1L);
            }
            List<Distribution> distributionList = new ArrayList<Distribution>();
            DistributionType distributionType = DistributionType.AUDIO_STREAM;
            // mediafile is required here, unlike in MTGContentRequest. A missing path throws from
            // JsonPath, and the item is skipped.
            String distributionId = "" + JsonPath.read(json.toString(), "$.mediafile.id");
            String distributionUrl = "" + JsonPath.read(json.toString(), "$.mediafile.path");
            // The id goes through string concatenation before parsing. For example 42 gives "42",
            // which becomes 42L. A null id gives "null", and a decimal id such as 42.0 gives
            // "42.0"; both throw NumberFormatException.
            Distribution distribution = new Distribution(Long.parseLong(distributionId), distributionType, distributionUrl, DistributionFormat.MP3);
            distributionList.add(distribution);
            distributionMap.put("Standard", distributionList);
            parsedProgram.setDistributions(distributionMap);
            // views is read last, so a missing views discards an item that was otherwise fully
            // built.
            parsedProgram.setViews(json.getInt("views"));
            return parsedProgram;
        } catch (JSONException | InvalidPathException | NumberFormatException e) {
            throw new ConversionException(
                    "An exception has been thrown whilst attempting to convert the JSON response" + e.getMessage(), e);
        }
    }
}

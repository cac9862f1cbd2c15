package com.ixsavel.radio.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.ixsavel.radio.dto.Distribution;
import com.ixsavel.radio.dto.DistributionFormat;
import com.ixsavel.radio.dto.DistributionMap;
import com.ixsavel.radio.dto.DistributionType;
import com.ixsavel.radio.dto.Metadata;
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
 * Request made by Volley as soon as the List of Episode is requested
 */
public class MTGContentRequest extends JsonRequest<List<ProgramItem>> {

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
        public MTGContentRequest(int method, String url, JSONObject jsonRequest,
                                Listener<List<ProgramItem>> listener, ErrorListener errorListener) {
            super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                    errorListener);
        }

        /**
         * Constructor which defaults to <code>GET</code> if <code>jsonRequest</code> is
         * <code>null</code>, <code>POST</code> otherwise.
         *
         * @see #MTGContentRequest(int, String, JSONObject, Listener, ErrorListener)
         */
        public MTGContentRequest(String url, JSONObject jsonRequest, Listener<List<ProgramItem>> listener,
                               ErrorListener errorListener) {
            this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
        }

        /**
         * Parses the network response expecting an object with a list of {@link ProgramItem} contents
         * @param response response received from Volley
         * @return Response containing the parsed programs
         */
        @Override
        public Response<List<ProgramItem>> parseNetworkResponse(NetworkResponse response) {
            // Unlike the category and program array requests, this response is one object whose
            // contents array holds the items.
            String jsonString;
            try {
                jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }

            // One Skin instance is shared by every program in the response. Without a channel it
            // keeps its defaults.
            Skin parsedSkin= new Skin();
            List<ProgramItem> parsedPrograms = new ArrayList<ProgramItem>();
            JSONObject jsonobject;
            try {
                jsonobject= new JSONObject(jsonString);

                // image and channel_id at the top level are required. Missing either fails the
                // whole response through the outer catch.
                String categoryLogo = jsonobject.getString("image");
                //Get the channel id
                long channelId = jsonobject.getLong("channel_id");
                // stationLogo stays empty when there is no channel.
                String stationLogo= "";
                //Get the correspondent channel
                if (!jsonobject.isNull("channel")) {
                    JSONObject channelJson =  jsonobject.getJSONObject("channel");
                    // Inside channel, logo and the four app color keys are all required. Any
                    // missing one fails the whole response as a ParseError.
                    stationLogo = channelJson.getString("logo");
                    //Set the branding color
                    parsedSkin.setProgressbarColor(channelJson.getString("app_progressbar_color"));
                    //Set the playerbar color
                    parsedSkin.setPlayerBarColor(channelJson.getString("app_playerbar_color"));
                    //Set the gradient colors
                    parsedSkin.setGradientTopColor(channelJson.getString("app_gradient_top"));
                    parsedSkin.setGradientBottomColor(channelJson.getString("app_gradient_bottom"));
                }
                String author= "";
                // author stays empty unless podcast_metadata is present and holds a usable author.
                if (!jsonobject.isNull("podcast_metadata")) {
                    JSONObject podcastMetadata =  jsonobject.getJSONObject("podcast_metadata");
                    if(podcastMetadata.has("author")) {
                        // org.json's getString returns the text "null" for a JSON null, so this
                        // check keeps the author empty in that case.
                        if(!podcastMetadata.getString("author").equals("null"))
                            author = podcastMetadata.getString("author");
                    }
                }

                //Get the contents
                JSONArray contentsArray = jsonobject.getJSONArray("contents");
                // The walk ends at the first missing or JSON null element, so items after a null
                // are dropped.
                int i = 0;
                //Walk through the array elements
                while (!contentsArray.isNull(i)) {
                    //Get the current Json Object
                    JSONObject elementJson ;
                    try {
                        elementJson = contentsArray.getJSONObject(i);
                    } catch (JSONException e) {
                        // An element that is not an object fails the whole response as a
                        // ParseError.
                        return Response.error(new ParseError(e));
                    }
                    //Convert to DTO
                    ProgramItem currentProgram;
                    try {
                        // Conversion runs first, then the envelope values overwrite the per-item
                        // station fields. Every item gets the same logo, author, category logo,
                        // channel id and skin.
                        currentProgram = convertJsonToDTO(elementJson);
                        currentProgram.setStationLogo(stationLogo);
                        currentProgram.setStationAuthor(author);
                        currentProgram.setCategoryLogo(categoryLogo);
                        currentProgram.setStationId(channelId);
                        currentProgram.setStationSkin(parsedSkin);
                    } catch (ConversionException e) {
                        // A conversion failure fails the whole response with a plain VolleyError.
                        return Response.error(new VolleyError(e));
                    }
                    parsedPrograms.add(currentProgram);
                    //Increment the current item
                    i++;
                }
            } catch (JSONException e) {
                return Response.error(new ParseError(e));
            }
            return Response.success(parsedPrograms,HttpHeaderParser.parseCacheHeaders(response));

        }

    /**
     * Converts a JsonObject to a ProgramItem
     * @param json correspondent Json
     * @return ProgramItem created
     * @throws ConversionException Exception if it is not possible to parse the json
     */
    public ProgramItem convertJsonToDTO(JSONObject json) throws ConversionException {

        // id, title, description, publishdate and views are required. image, mediafile and
        // podcast_metadata are optional.
        ProgramItem parsedProgram = new ProgramItem();
        DistributionMap distributionMap = new DistributionMap();

        try {
            //Retrieve the basic information for the program
            parsedProgram.setId(json.getLong("id"));
            parsedProgram.setName(json.getString("title"));
            parsedProgram.setDescription(json.getString("description"));
            parsedProgram.setPublishDate(json.getString("publishdate"));

            parsedProgram.setViews(json.getInt("views"));
            if (!json.isNull("image"))
                //Set the program logo
                parsedProgram.setProgramImage(json.getString("image"));
            // Without a mediafile no distributions are set and the duration keeps its default.
            if (!json.isNull("mediafile")) {
                List<Distribution> distributionList = new ArrayList<Distribution>();
                DistributionType distributionType = DistributionType.AUDIO_STREAM;
                JSONObject mediafileObject = json.getJSONObject("mediafile");
                // A present mediafile must hold id, path and duration. A missing duration throws
                // after setDistributions, but the whole item is discarded anyway.
                long distributionId = mediafileObject.getLong("id");
                String distributionUrl = mediafileObject.getString("path");
                Distribution distribution = new Distribution(distributionId, distributionType, distributionUrl, DistributionFormat.MP3);
                distributionList.add(distribution);
                // The single MP3 audio stream is stored under the "Standard" key.
                distributionMap.put("Standard", distributionList);
                parsedProgram.setDistributions(distributionMap);
                //Set the duration
                parsedProgram.setDuration(mediafileObject.getLong("duration"));
            }
            if (!json.isNull("podcast_metadata")) {
                // This is the item's own podcast_metadata, separate from the envelope's copy used
                // for the author.
                parsedProgram.setMetadata(new Metadata(json.getJSONObject("podcast_metadata")));
            }
            return parsedProgram;
        } catch (JSONException e) {
            throw new ConversionException(
                    "An exception has been thrown whilst attempting to convert the JSON response" + e.getMessage(), e);
        }
    }
}

/*
 * Turns a social-stream JSON response into a list of SocialContent objects for a Volley request.
 * parseNetworkResponse decodes the body, accepts either a top-level array of blocks or a single
 * block object, and passes each one to convertJsonToDTO. That method picks the subtype from
 * "block_type": song blocks become ArtistContent, built with help from parseArtistInfo and
 * parseFeedItem, hostevent blocks become EditorialContent and benchmark blocks become Editorial.
 * The date formatters are instance fields shared by every conversion on the same request object.
 * Any parse or conversion failure turns the whole response into an error, and no partial list is
 * returned.
 */
package com.ixsavel.radio.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.ixsavel.radio.dto.ArtistContent;
import com.ixsavel.radio.dto.ArtistInfoContent;
import com.ixsavel.radio.dto.Editorial;
import com.ixsavel.radio.dto.EditorialContent;
import com.ixsavel.radio.dto.SocialContent;
import com.ixsavel.radio.dto.SocialFeedItem;
import com.ixsavel.radio.dto.SocialNetwork;
import com.ixsavel.radio.exceptions.ConversionException;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request converts the JSON response into a {@link java.util.List} of
 * {@link com.ixsavel.radio.dto.SocialContent} objects
 */
public class MTGSocialStreamRequest extends JsonRequest<List<SocialContent>> {

    /**
     * Full timestamp format used for every "published_at" value; convertJsonToDTO sets it to UTC
     * before parsing.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Used only for the artist birthday; its time zone is never set here, so the default zone
     * applies.
     */
    private final SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyy-MM-dd");
    /**
     * Parses the artist "started" value, which holds only a year.
     */
    private final SimpleDateFormat yearOnlyDateFormat = new SimpleDateFormat("yyyy");
    private final String timeZoneUTC = "UTC";

    public MTGSocialStreamRequest(int method, String url, JSONObject jsonRequest,
                                  Response.Listener<List<SocialContent>> listener,
                                  Response.ErrorListener errorListener) {
        // A null JSON body is passed as a null string, so the request is sent with no body.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
              errorListener);
        // Sets a 20000 ms (20*1000) timeout and keeps Volley's default retry count and backoff
        // multiplier.
        setRetryPolicy(new DefaultRetryPolicy(20*1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * This constructor verifies the JSON so that the type of request can be defined. If the
     * JSON is null, then a GET request is generated rather than a POST request.
     * @param url The string URL used to fetch data from the server
     * @param jsonRequest The JSON object used to call the API
     * @param listener The response listener
     * @param errorListener The error listener.
     */
    public MTGSocialStreamRequest(String url, JSONObject jsonRequest,
                                  Response.Listener<List<SocialContent>> listener,
                                  Response.ErrorListener errorListener) {
        // Chooses the HTTP method from the body: a null jsonRequest gives GET, anything else gives
        // POST.
        this((jsonRequest == null) ? Method.GET : Method.POST, url, jsonRequest, listener,
                errorListener);
    }

    /**
     * Modifies the parsing of the network response.
     * @param response The NetworkResponse object which contains the Response from the Server
     * @return Response<List<SocialContent>> Contains a List of SocialContent objects.
     */
    @Override
    public Response<List<SocialContent>> parseNetworkResponse(NetworkResponse response) {

        //Gets the network response data as a byte array, and turns it into a String.
        String jsonString;
        try {
            // Decodes with the charset from the response's Content-Type header, or with Volley's
            // default charset when the header names none.
            jsonString= new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        List<SocialContent> networkResponses = new ArrayList<>();

        try {
            // A body that parses as a JSON array is treated as a list of blocks; any other body
            // must parse as a single block object.
            if (isJSONValidArray(jsonString)) {
                JSONArray socialStreamJSONArray = new JSONArray(jsonString);
                int count = 0;
                // The loop ends at the end of the array or at the first null entry, because isNull
                // is true for both.
                while (!socialStreamJSONArray.isNull(count)) {
                    JSONObject socialStreamJSONObject;
                    try {
                        socialStreamJSONObject = socialStreamJSONArray.getJSONObject(count);
                    } catch (JSONException e) {
                        // An entry that is not a JSON object fails the whole response rather than
                        // being skipped.
                        return Response.error(new ParseError(e));
                    }

                    //Converts the JSON object to the SocialContent object
                    SocialContent stream;
                    try {
                        stream = convertJsonToDTO(socialStreamJSONObject);
                        // Blocks with no publish date are dropped. In convertJsonToDTO only the
                        // song, hostevent and benchmark branches set one, so other block types
                        // never reach the list this way.
                        if(stream.getBlockPublishDate() != null) {
                            networkResponses.add(stream);
                        }
                    } catch (ConversionException e) {
                        // A ConversionException from any single block reaches the error listener
                        // as a VolleyError and drops the blocks already parsed.
                        return Response.error(new VolleyError(e));
                    }

                    count++;

                }
            } else {
                JSONObject stream;
                try {
                    // This parse is reached only when the body is not a valid array, so an invalid
                    // body fails here with a ParseError.
                    stream = new JSONObject(jsonString);
                } catch (JSONException e) {
                    return Response.error(new ParseError(e));
                }
                SocialContent socialContent;
                try {
                    socialContent = convertJsonToDTO(stream);
                    if(socialContent.getBlockPublishDate() != null) {
                        networkResponses.add(socialContent);
                    }
                } catch (ConversionException e) {
                    return Response.error(new VolleyError(e));
                }
            }
        }catch (JSONException e) {
            return Response.error(new ParseError(e));
        }

        // An empty array, or one whose blocks all lack a publish date, still succeeds with an
        // empty list.
        return Response.success(networkResponses, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Returns true only if the whole string parses as a JSON array, so the string is parsed twice
     * on the array path.
     */
    public boolean isJSONValidArray(String jsonString) {
        try {
            new JSONArray(jsonString);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Converts the social stream JSON object into a SocialContent object
     * @param streamJSON A social stream block
     * @return The matching SocialContent subtype, or a plain SocialContent for unknown block types
     * @throws ConversionException Any exception thrown whilst attempting to convert the object
     */
    public SocialContent convertJsonToDTO(JSONObject streamJSON) throws ConversionException {
        // Sets UTC before any parse. parseFeedItem uses the same formatter, so feed item dates are
        // read as UTC too.
        dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneUTC));
        // Returned as is, with only block_id applied, when block_type matches none of the three
        // known values.
        SocialContent stream = new SocialContent();
        try {
            // A missing "block_type" throws JSONException, which is rethrown as
            // ConversionException.
            if(streamJSON.getString("block_type").equals("song")) {
                stream = new ArtistContent();
                ((ArtistContent) stream).setBlockPublishDate(dateFormat.parse(
                        streamJSON.getString("published_at")));
                ((ArtistContent) stream).setChannelId(streamJSON.getLong("channel_id"));
                // The "song" object and its "artist" object are both required; without either, the
                // whole block fails to convert.
                JSONObject songObject = streamJSON.getJSONObject("song");
                JSONObject artistObject = songObject.getJSONObject("artist");
                ((ArtistContent) stream).setArtist(songObject.getString("artist_name"));
                ((ArtistContent) stream).setSong(songObject.getString("title"));
                ((ArtistContent) stream).setSongId(songObject.optInt("id"));
                // Vote is optional; when present, its "direction" string is required.
                if(!songObject.isNull("vote")) {
                    String direction = songObject.getJSONObject("vote").getString("direction");
                    ((ArtistContent) stream).setVote(direction);
                }
                // Share data is optional, but a present share object must have both "message" and
                // "url".
                if(!streamJSON.isNull("share")) {
                    JSONObject shareObject = streamJSON.getJSONObject("share");
                    ((ArtistContent) stream).setShareMessage(shareObject.getString("message"));
                    ((ArtistContent) stream).setShareUrl(shareObject.getString("url"));
                }
                // A missing or null cover art becomes an empty string rather than null.
                if(!songObject.isNull("cover_art")) {
                    ((ArtistContent) stream).setSongImage(songObject.getString("cover_art"));
                } else {
                    ((ArtistContent) stream).setSongImage("");
                }
                ((ArtistContent) stream).setPlayedTimeStamp(dateFormat.parse(
                        streamJSON.getString("published_at")));
                ((ArtistContent) stream).setArtistImage("");
                // Artist details are built only when the artist has a non-empty images array.
                // Otherwise the artist info stays unset and the artist image stays "".
                if(!artistObject.isNull("images")) {
                    JSONArray imagesArray = artistObject.getJSONArray("images");
                    if(imagesArray.length() > 0) {
                        ArtistInfoContent artistInfoContent = parseArtistInfo(artistObject);
                        // The header id adds the song id to the played time in epoch milliseconds;
                        // for example, song id 42 played at 1000 ms gives 1042.
                        long itemId = ((ArtistContent) stream).getSongId()
                                + ((ArtistContent) stream).getPlayedTimeStamp().getTime();
                        artistInfoContent.setHeaderId(itemId);
                        ((ArtistContent) stream).setArtistInfoContent(artistInfoContent);
                    }
                }
                if(!artistObject.isNull("social")) {
                    JSONArray socialFeedItemJSONArray = artistObject.getJSONArray("social");
                    ArrayList<SocialFeedItem> socialFeedList = new ArrayList<>();
                    int count = 0;
                    // Reads social items until the end of the array or the first null entry. Each
                    // item must satisfy parseFeedItem's required fields.
                    while (!socialFeedItemJSONArray.isNull(count)) {
                        JSONObject socialFeedItemJSONObject =
                                socialFeedItemJSONArray.getJSONObject(count);
                        socialFeedList.add(parseFeedItem(socialFeedItemJSONObject));
                        count++;
                    }
                    ((ArtistContent) stream).setmSocialFeedItemList(socialFeedList);
                }
            } else if(streamJSON.getString("block_type").equals("hostevent")) {
                // A hostevent holds one "social" object, so parseFeedItem's required fields apply
                // to it as well.
                stream = new EditorialContent();
                ((EditorialContent)stream).setEditorialPost(
                        parseFeedItem(streamJSON.getJSONObject("social")));
                ((EditorialContent)stream)
                        .setBlockPublishDate(dateFormat.parse(
                        streamJSON.getString("published_at")));
            } else if(streamJSON.getString("block_type").equals("benchmark")) {
                // Editorial reads the raw block through its own constructor, and only the publish
                // date is set here.
                stream = new Editorial(streamJSON);
                ((Editorial)stream).setBlockPublishDate(
                        dateFormat.parse(streamJSON.getString("published_at")));
            }
            // Applied to every block type, including unknown ones; a null or missing block_id
            // leaves the id unset.
            if(!streamJSON.isNull("block_id")) {
                stream.setBlockId(streamJSON.getLong("block_id"));
            }
            return stream;
        } catch (JSONException | ParseException e) {
            // Only the text of the caught exception, its class name and message, goes into the
            // ConversionException.
            throw new ConversionException(e + "");
        }
    }

    private ArtistInfoContent parseArtistInfo(JSONObject artistObject) throws JSONException,
            ParseException {
        ArtistInfoContent artistInfoContent = new ArtistInfoContent();
        // Artist "id" and "name" are required and throw when missing; the optString fields below
        // become "" when absent.
        artistInfoContent.setId(artistObject.getLong("id"));
        artistInfoContent.setArtistName(artistObject.getString("name"));
        artistInfoContent.setTerm(artistObject.optString("term"));
        artistInfoContent.setGenre(artistObject.optString("genre"));
        artistInfoContent.setLocation(artistObject.optString("location"));
        artistInfoContent.setExcerpt(artistObject.optString("excerpt"));
        if(!artistObject.isNull("birthday")) {
            // The all-zero date value is left unset instead of being parsed.
            if(!artistObject.getString("birthday").equals("0000-00-00")) {
                artistInfoContent
                        .setBirthday(shortDateFormat.parse(artistObject.getString("birthday")));
            }
        }
        if(!artistObject.isNull("started")) {
            // For example, "1994" parses to the start of that year in the default time zone.
            artistInfoContent
                    .setStarted(yearOnlyDateFormat.parse(artistObject.getString("started")));
        }
        if(!artistObject.isNull("images")) {
            JSONArray imagesJSONArray = artistObject.getJSONArray("images");
            int count = 0;
            // Adds one name per image entry, using "" for an entry without "src".
            while (count < imagesJSONArray.length()) {
                artistInfoContent
                        .addArtistImageName(
                                imagesJSONArray.getJSONObject(count).optString("src"));
                count++;
            }
        }
        return artistInfoContent;
    }

    private SocialFeedItem parseFeedItem(JSONObject socialFeedItemJSONObject) throws JSONException,
            ParseException {
        SocialFeedItem socialFeedItem = new SocialFeedItem();
        // Username, provider, content and published_at are required; a missing one throws and
        // fails the enclosing block.
        socialFeedItem.setArtistUser(socialFeedItemJSONObject.getString("username"));
        socialFeedItem.setNetwork(findNetworkByProvider(socialFeedItemJSONObject
                .getString("provider")));
        socialFeedItem.setContent(socialFeedItemJSONObject.getString("content"));
        socialFeedItem.setDateTimePosted(
                dateFormat.parse(socialFeedItemJSONObject.getString("published_at")));
        // Missing counts default to 0 through optInt.
        socialFeedItem.setDislikeCount(socialFeedItemJSONObject.optInt("dislike_count"));
        socialFeedItem.setLikeCount(socialFeedItemJSONObject.optInt("like_count"));
        socialFeedItem.setCommentsCount(socialFeedItemJSONObject.optInt("comment_count"));
        socialFeedItem.setTitle(socialFeedItemJSONObject.optString("title"));
        socialFeedItem.setRetweetCount(socialFeedItemJSONObject.optInt("retweet_count"));
        // Link, user image and real name each fall back to an empty string when missing or null.
        if(!socialFeedItemJSONObject.isNull("link")) {
            socialFeedItem.setUrl(socialFeedItemJSONObject.getString("link"));
        } else {
            socialFeedItem.setUrl("");
        }
        if(!socialFeedItemJSONObject.isNull("userimage")) {
            socialFeedItem.setUserImageUrl(socialFeedItemJSONObject.getString("userimage"));
        } else {
            socialFeedItem.setUserImageUrl("");
        }
        if(!socialFeedItemJSONObject.isNull("realname")) {
            socialFeedItem.setRealName(socialFeedItemJSONObject.getString("realname"));
        } else {
            socialFeedItem.setRealName("");
        }
        try {
            // getString returns the text "null" for a JSON null, and that case is skipped.
            if (!socialFeedItemJSONObject.getString("type").equals("null")) {
                socialFeedItem.setItemType(SocialFeedItem.SocialItemType.valueOf(
                        socialFeedItemJSONObject.getString("type")));
            }
        } catch (IllegalArgumentException e) {
            // An unrecognised type name is logged and the item type is left unset, so the item is
            // still returned.
            e.printStackTrace();
        }
        // Unlike the fields above, a missing image leaves the image URL unset instead of "".
        if(!socialFeedItemJSONObject.isNull("image")) {
            socialFeedItem.setImageUrl(socialFeedItemJSONObject.getString("image"));
        }
        return socialFeedItem;
    }

    private SocialNetwork findNetworkByProvider(String provider) {
        // Any provider code other than "FB" or "IG", for example "YT", maps to TWITTER.
        SocialNetwork network = SocialNetwork.TWITTER;
        if(provider.equals("TW")) {
            network = SocialNetwork.TWITTER;
        } else if(provider.equals("FB")) {
            network = SocialNetwork.FACEBOOK;
        } else if(provider.equals("IG")) {
            network = SocialNetwork.INSTAGRAM;
        }
        return network;
    }

}

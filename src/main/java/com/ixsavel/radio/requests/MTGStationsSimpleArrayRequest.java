/*
 * Turns a server response holding a JSON array of stations into a list of RadioStation objects for
 * a Volley request, keeping only the stations that suit the list type given at construction.
 * parseNetworkResponse decodes the body, walks the array, reads each station's type to decide
 * whether it belongs in the list, and hands each kept entry to convertJsonToDTO. The converter
 * fills in the station's skin, branding, images, current program, current song and one live
 * distribution, using two private pickers for images and one for stream formats. A JSON or date
 * error in any kept station fails the whole response rather than dropping only that station.
 */
package com.ixsavel.radio.requests;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.ixsavel.radio.dto.Branding;
import com.ixsavel.radio.dto.Distribution;
import com.ixsavel.radio.dto.DistributionFormat;
import com.ixsavel.radio.dto.DistributionMap;
import com.ixsavel.radio.dto.DistributionType;
import com.ixsavel.radio.dto.LiveProgram;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.dto.Skin;
import com.ixsavel.radio.dto.SongItem;
import com.ixsavel.radio.dto.StationListType;
import com.ixsavel.radio.exceptions.ConversionException;
import com.ixsavel.radio.helpers.ImageUrlHelper;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTGStationsSimpleArrayRequest extends JsonRequest<List<RadioStation>> {

    /**
     * Chooses which station types parseNetworkResponse keeps (EPISODE, LIVE or ALL), matched
     * against each station's own type.
     */
    private StationListType mStationListType;

    /**
     * A non-null JSON body is sent as its string form; a null body leaves the request without
     * content.
     */
    public MTGStationsSimpleArrayRequest(int method, String url, JSONObject jsonRequest, StationListType stationListType,
            Response.Listener<List<RadioStation>> listener, Response.ErrorListener errorListener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
        this.mStationListType = stationListType;
    }

    /**
     * Uses GET when there is no body and POST when there is one, then delegates to the full
     * constructor; the list type comes last here but fourth there.
     */
    public MTGStationsSimpleArrayRequest(String url, JSONObject jsonRequest, Response.Listener<List<RadioStation>> listener,
            Response.ErrorListener errorListener, StationListType stationListType) {
        this((jsonRequest == null) ? Method.GET : Method.POST, url, jsonRequest, stationListType, listener,
                errorListener);
    }

    @Override
    public Response<List<RadioStation>> parseNetworkResponse(NetworkResponse response) {
        List<RadioStation> radioStations = new ArrayList<>();
        JSONArray jsonStations = null;

        //Get the String response (JSON) from the server
        String jsonString;
        try {
            // The charset is read from the Content-Type header, and HttpHeaderParser falls back to
            // its default when none is given; an unknown charset fails the response as a
            // ParseError.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }

        //Get a JSONArray from the String that has been returned.
        try {
            jsonStations = new JSONArray(jsonString);
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }

        int i = 0;
        // JSONArray.isNull is true both past the end and for an explicit null element, so the loop
        // stops at the end of the array or at the first null entry, whichever comes first.
        while (!jsonStations.isNull(i)) {
            //Get the JSONOBject for a specific station
            RadioStation.StationType stationType = RadioStation.StationType.LIVE;
            RadioStation radioStation;
            JSONObject jsonStation = null;
            try {
                jsonStation = jsonStations.getJSONObject(i);
            } catch (JSONException je) {
                // An element that is not an object aborts the whole parse and discards the
                // stations already collected.
                return Response.error(new ParseError(je));
            }

            //Station 57 is always skipped.
            if (jsonStation.optLong("id") == 57) {
                i++;
                continue;
            } else {
                String stationTypeAsString = jsonStation.optString("type");
                // A missing or empty type keeps the LIVE default. The name is uppercased with
                // Locale.ROOT, so "catchup" matches CATCHUP whatever the device locale, and a name
                // with no matching constant also falls back to LIVE.
                if (!TextUtils.isEmpty(stationTypeAsString)) {
                    try {
                        stationType = RadioStation.StationType.valueOf(stationTypeAsString.toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException iae) {
                        stationType = RadioStation.StationType.LIVE;
                    }
                }

                boolean liveOrPlaylist = stationType == RadioStation.StationType.LIVE || stationType == RadioStation
                        .StationType.PLAYLIST;
                boolean catchUpOrLive = stationType == RadioStation.StationType.LIVE || stationType == RadioStation
                        .StationType.CATCHUP;

                // Filter table: an EPISODE list keeps LIVE and CATCHUP stations, a LIVE list keeps
                // LIVE and PLAYLIST stations, and ALL keeps every type. For example, a station
                // typed "playlist" is kept for LIVE and ALL but dropped for EPISODE.
                boolean catchUp = catchUpOrLive && mStationListType == StationListType.EPISODE;
                boolean live = liveOrPlaylist && mStationListType == StationListType.LIVE;

                if (catchUp || live || mStationListType == StationListType.ALL) {
                    //Convert the JSON into a RadioStation object.
                    try {
                        radioStation = convertJsonToDTO(jsonStation);
                    } catch (ConversionException ce) {
                        // A conversion failure in any kept station fails the whole response, so
                        // one malformed station hides the rest of the list.
                        return Response.error(new VolleyError(ce));
                    }
                    radioStations.add(radioStation);
                }

            }
            i++;
        }

        // The cache entry is built from the response headers, so Volley's caching of this list
        // follows the server's cache directives.
        return Response.success(radioStations, HttpHeaderParser.parseCacheHeaders(response));
    }// end parseNetworkResponse

    /**
     * Builds one RadioStation from a station object. Fields read with getString, getLong or
     * getJSONArray are required, and a missing one ends conversion with a ConversionException.
     * Keys checked with isNull or read with opt methods are optional. JSON errors and date errors
     * are both wrapped in ConversionException.
     */
    public RadioStation convertJsonToDTO(JSONObject json) throws ConversionException {
        RadioStation radioStation = new RadioStation();
        DistributionMap distribution = new DistributionMap();
        SongItem currentlyPlaying = new SongItem();
        LiveProgram currentProgram = new LiveProgram();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Feed timestamps are read as UTC, so the resulting Date values do not depend on the
        // device's time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        //Long values.
        long id;

        //String values.
        String title;
        String station_name;
        String station_logo;
        String progam_logo = null;
        // These start empty so the image pickers receive "" rather than null when no current
        // program supplies images.
        String squareImage = "";
        String landscapeImage = "";
        String stationLogoPadding = null;
        String fallbackImage = null;
        String artist;
        String stationDescription;
        String programName;
        String programDescription;
        String sponsoredBy;
        String coverArt;
        String slogan;
        java.util.Locale locale;

        String stationAppProgressBarColor;
        String stationAppPlayerBarColor;
        String stationAppGradientTopColor;
        String stationAppGradientBottomColor;

        Skin skin;
        Date startTime;
        Date timeCreated;

        try {
            id = json.getLong("id");
            station_name = json.getString("name");
            stationDescription = json.getString("description");
            radioStation.setId(id);
            radioStation.setName(station_name);
            radioStation.setDescription(stationDescription);
            stationAppProgressBarColor = json.getString("app_progressbar_color");
            stationAppPlayerBarColor = json.getString("app_playerbar_color");
            stationAppGradientTopColor = json.getString("app_gradient_top");
            stationAppGradientBottomColor = json.getString("app_gradient_bottom");

            skin = new Skin();
            // Each colour is set on the skin only when non-empty, so an empty string leaves that
            // property as Skin holds it after construction.
            if (!TextUtils.isEmpty(stationAppProgressBarColor)) {
                skin.setProgressbarColor(stationAppProgressBarColor);
            }

            if (!TextUtils.isEmpty(stationAppPlayerBarColor)) {
                skin.setPlayerBarColor(stationAppPlayerBarColor);
            }

            if (!TextUtils.isEmpty(stationAppGradientTopColor)) {
                skin.setGradientTopColor(stationAppGradientTopColor);
            }

            if (!TextUtils.isEmpty(stationAppGradientBottomColor)) {
                skin.setGradientBottomColor(stationAppGradientBottomColor);
            }
            radioStation.setStationSkin(skin);


            station_logo = json.getString("logo");
            slogan = json.getString("slogan");
            // The locale stored on the station is always null here.
            locale = null;

            // Branding carries the same logo at two sizes, list icon and large, together with the
            // slogan.
            Branding branding = new Branding(ImageUrlHelper.getImageUrl(station_logo, ImageUrlHelper.getListIconSize()),
                    ImageUrlHelper.getImageUrl(station_logo, ImageUrlHelper.getLargeSize()), slogan);
            radioStation.setBranding(branding);
            radioStation.setLocale(locale);

            if (!json.isNull("image")) {
                JSONArray images = null;

                images = json.getJSONArray("image");
                stationLogoPadding = "";
                fallbackImage = "";
                // Later entries overwrite earlier ones, so when two entries share a type the last
                // one wins, and entries of other types are ignored. Every entry must have a
                // "type", and a matched entry must have a "src".
                for (int imageCount = 0; imageCount < images.length(); imageCount++) {

                    if (images.getJSONObject(imageCount).getString("type").equals("logo-padding")) {
                        stationLogoPadding = images.getJSONObject(imageCount).getString("src");
                    }

                    if (images.getJSONObject(imageCount).getString("type").equals("lockscreen-fallback")) {
                        fallbackImage = images.getJSONObject(imageCount).getString("src");
                    }
                }

                // When there is no logo-padding image, the plain station logo is used as the
                // padded logo.
                if (TextUtils.isEmpty(stationLogoPadding)) {
                    stationLogoPadding = json.getString("logo");
                }

            } else {
                stationLogoPadding = "";
                fallbackImage = "";
            }

            radioStation.setLogoPadding(stationLogoPadding);
            radioStation.setStationLogo(station_logo);
            radioStation.setFallbackImage(fallbackImage);

            // This follows the same type rule as parseNetworkResponse: empty or unknown names
            // become LIVE.
            String stationTypeAsString = json.optString("type");
            RadioStation.StationType stationType = RadioStation.StationType.LIVE;
            if (!TextUtils.isEmpty(stationTypeAsString)) {
                try {
                    stationType = RadioStation.StationType.valueOf(stationTypeAsString.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException iae) {
                    stationType = RadioStation.StationType.LIVE;
                }
            }
            radioStation.setStationType(stationType);

            if (!json.isNull("currentprogram")) {
                JSONObject programMetaData = null;
                JSONArray programImages = null;
                JSONObject imageMetaData = null;
                programMetaData = json.getJSONObject("currentprogram");
                // Each program image keeps its details under "data". The type is matched
                // case-insensitively, and a later square or landscape entry replaces an earlier
                // one.
                if (programMetaData.has("program_images")) {
                    programImages = programMetaData.getJSONArray("program_images");
                    if (programImages.length() > 0) {
                        for (int imageCount = 0; imageCount < programImages.length(); imageCount++) {
                            imageMetaData = programImages.getJSONObject(imageCount).getJSONObject("data");
                            String imageTypeForProgram = imageMetaData.getString("type");
                            if (imageTypeForProgram.equalsIgnoreCase("square")) {
                                squareImage = imageMetaData.getString("src");
                            } else if (imageTypeForProgram.equalsIgnoreCase("landscape")) {
                                landscapeImage = imageMetaData.getString("src");
                            }
                        }
                    }
                }

                programName = programMetaData.getString("program_title");
                programDescription = programMetaData.getString("program_description");
                // A null or absent sponsor becomes an empty string; title, description, start time
                // and end time are required once currentprogram is present.
                sponsoredBy = (programMetaData.isNull("sponsored_by")) ? "" : programMetaData.getString("sponsored_by");

                startTime = dateFormat.parse(programMetaData.getString("start_datetime"));

                Date endTime = dateFormat.parse(programMetaData.getString("end_datetime"));

                currentProgram.setProgramName(programName);
                currentProgram.setProgramDescription(programDescription);
                currentProgram.setSponsoredBy(sponsoredBy);
                currentProgram.setStartTime(startTime);
                currentProgram.setEndTime(endTime);
            } else {
                landscapeImage = "";
                squareImage = "";
            }

            // When there is no current song, the SongItem is stored without any values set here,
            // and its cover art is read below as it stands.
            if (!json.isNull("currentsong")) {
                JSONObject songOBJ = null;
                JSONObject currentSongObj = null;

                songOBJ = json.getJSONObject("currentsong");
                currentSongObj = songOBJ.getJSONObject("song");

                artist = currentSongObj.getString("artist_name");
                title = currentSongObj.getString("title");

                currentlyPlaying.setArtist(artist);
                currentlyPlaying.setTitle(title);
                // published_at is parsed twice, once as the time played and once as the publish
                // time, so both hold the same instant.
                currentlyPlaying.setTimePlayed(dateFormat.parse(songOBJ.getString("published_at")));
                currentlyPlaying.setStationId(id);

                if (!currentSongObj.isNull("cover_art")) {
                    coverArt = currentSongObj.getString("cover_art");
                    currentlyPlaying.setCoverArt(coverArt);
                }

                timeCreated = dateFormat.parse(songOBJ.getString("published_at"));
                currentlyPlaying.setPublishedAt(timeCreated);

                // optLong gives 0 when run_length is missing or not numeric.
                long runlength = songOBJ.optLong("run_length");
                currentlyPlaying.setRunLength(runlength);
            }

            // Player image priority is song cover art, then the lockscreen fallback, then the
            // square program image, then the landscape one. For example, with no cover art, an
            // empty fallback and both program images present, the square image is chosen.
            progam_logo = selectImageForLivePlayer(currentlyPlaying.getCoverArt(), fallbackImage, squareImage,
                    landscapeImage);

            if (!TextUtils.isEmpty(progam_logo)) {
                currentProgram.setProgramLogo(progam_logo);
            }

            //Now select the appropriate image for the station list cell depending on station type
            String stationLogo = selectImageForStationListCell(squareImage, landscapeImage);

            // Each program logo is set only when a non-empty image was found; otherwise the
            // LiveProgram value is left untouched.
            if (!TextUtils.isEmpty(stationLogo)) {
                currentProgram.setListProgramLogo(stationLogo);
            }

            DistributionFormat format = DistributionFormat.MP3;
            DistributionType type = DistributionType.AUDIO_STREAM;
            JSONArray dist = null;
            String url = "";
            ArrayList<String> fall_url = new ArrayList<>();
            ArrayList<DistributionFormat> fall_format = new ArrayList<>();
            DistributionFormat dist_format;
            // The livestream array is required; a missing key fails conversion.
            dist = json.getJSONArray("livestream");

            int i = 0;
            // As in parseNetworkResponse, the loop ends at the end of the array or at the first
            // null entry. The first entry whose format is exactly "AAC" becomes the primary
            // stream, and every entry, including that one, is also added in order to the fallback
            // lists.
            while (!dist.isNull(i)) {
                JSONObject dist_item = null;
                dist_item = dist.getJSONObject(i);

                if (TextUtils.isEmpty(url)) {
                    if (dist_item.getString("format").equals("AAC")) {
                        url = dist_item.getString("url");
                        format = DistributionFormat.AAC;
                    }
                }

                fall_url.add(dist_item.getString("url"));
                dist_format = getDistributionFormatFromJson(dist_item.getString("format"));
                fall_format.add(dist_format);

                i++;
            }

            // When there is no AAC stream, the first entry and its mapped format become primary.
            // For example, [MP3 a, HLS b] gives url a with MP3, while [MP3 a, AAC b] gives url b
            // with AAC. An empty array leaves url empty and the format MP3.
            if (TextUtils.isEmpty(url)) {
                if (!fall_url.isEmpty()) {
                    url = fall_url.get(0);
                    format = fall_format.get(0);
                }
            }

            List<Distribution> distList = new ArrayList<>();
            // There is always exactly one AUDIO_STREAM distribution, stored under the key "Live".
            Distribution distItem = new Distribution(id, type, url, format);
            distItem.setFallbacks(fall_url, fall_format);
            distList.add(distItem);
            distribution.put("Live", distList);
            radioStation.setDistributions(distribution);
            radioStation.setCurrentProgram(currentProgram);
            radioStation.setCurrentSong(currentlyPlaying);
        } catch (JSONException je) {
            throw new ConversionException("An exception has been thrown whilst attempting to convert the JSON response"
                    + je.getMessage(), je);
        } catch (ParseException pe) {
            throw new ConversionException("An exception has been thrown whilst attempting to parse a date in the JSON response"
                    + pe.getMessage(), pe);
        }

        return radioStation;
    }

    /**
     * Returns the first non-empty argument in the order cover art, fallback, square, landscape, or
     * "" when all of them are empty or null.
     */
    private String selectImageForLivePlayer(String coverArt, String fallbackImage, String squareImage, String
            landScape) {
        String liveImage;

        if (!TextUtils.isEmpty(coverArt)) {
            liveImage = coverArt;
        } else if (!TextUtils.isEmpty(fallbackImage)) {
            liveImage = fallbackImage;
        } else if (!TextUtils.isEmpty(squareImage)) {
            liveImage = squareImage;
        } else if (!TextUtils.isEmpty(landScape)) {
            liveImage = landScape;
        } else {
            liveImage = "";
        }

        return liveImage;
    }

    /**
     * Returns the landscape image if it is non-empty, else the square image, else "".
     */
    private String selectImageForStationListCell(String squareImage, String landScape) {
        String stationImage;
        if (!TextUtils.isEmpty(landScape)) {
            stationImage = landScape;
        } else if (!TextUtils.isEmpty(squareImage)) {
            stationImage = squareImage;
        } else {
            stationImage = "";
        }

        return stationImage;
    }

    /**
     * Maps only the exact upper-case names MP3, HLS and AAC; any other string, such as "mp3" or
     * "OGG", becomes MP3.
     */
    private DistributionFormat getDistributionFormatFromJson(String formatAsString) {
        DistributionFormat format = DistributionFormat.MP3;
        switch (formatAsString) {
            case "MP3":
                format = DistributionFormat.MP3;
                break;
            case "HLS":
                format = DistributionFormat.HLS;
                break;
            case "AAC":
                format = DistributionFormat.AAC;
                break;
        }

        return format;
    }
}

/*
 * Builds and queues Volley requests for the radio backend, one method per server call. Each method
 * gets a URL from ApiUrlHelper, wraps it in a request type that parses the reply into the matching
 * DTO or list, tags it, gives it a fresh retry policy and adds it to the shared queue. Results
 * arrive asynchronously through the caller's listeners and are never returned. Vote, like, dislike
 * and registration calls also build a JSON body. The tag set on every request is what
 * cancelRequestsTaggedWith later matches, so callers that want to cancel must pass the same tag
 * they used when queuing.
 */
package com.ixsavel.radio.services;

import android.content.Context;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixsavel.radio.dto.Ad;
import com.ixsavel.radio.dto.Category;
import com.ixsavel.radio.dto.Client;
import com.ixsavel.radio.dto.Device;
import com.ixsavel.radio.dto.ProgramItem;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.dto.Settings;
import com.ixsavel.radio.dto.SocialContent;
import com.ixsavel.radio.dto.SongItem;
import com.ixsavel.radio.dto.StationListType;
import com.ixsavel.radio.exceptions.ServiceException;
import com.ixsavel.radio.helpers.ApiUrlHelper;
import com.ixsavel.radio.requests.Callback;
import com.ixsavel.radio.requests.MTGAdRequest;
import com.ixsavel.radio.requests.MTGCategoryRequest;
import com.ixsavel.radio.requests.MTGClientRequest;
import com.ixsavel.radio.requests.MTGContentRequest;
import com.ixsavel.radio.requests.MTGDeviceRequest;
import com.ixsavel.radio.requests.MTGProgramSimpleArrayRequest;
import com.ixsavel.radio.requests.MTGSettingsRequest;
import com.ixsavel.radio.requests.MTGSocialStreamRequest;
import com.ixsavel.radio.requests.MTGSongRequest;
import com.ixsavel.radio.requests.MTGStationsSimpleArrayRequest;
import com.ixsavel.radio.requests.MTGSubCategoryRequest;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamControlStationsServiceImpl implements IStationsService {

    private static final String TAG = StreamControlStationsServiceImpl.class.getSimpleName();

    /**
     * Shared Volley queue supplied by the caller; every request built here is added to it, and
     * cancelRequestsTaggedWith cancels through it.
     */
    private RequestQueue queue;
    /**
     * App identifier fixed at construction; only the two station-list calls read it, while the
     * other calls take their identifiers as parameters.
     */
    private String app;

    /**
     * A new policy is made per request because a Volley policy tracks its own retry count and
     * current timeout, so one shared instance would carry that state between requests. With a 5000
     * ms initial timeout, 6 retries and a backoff multiplier of 1, every attempt waits 5 seconds,
     * so a request makes up to 7 attempts, about 35 seconds of timeouts, before the error listener
     * fires.
     */
    private RetryPolicy newRetryPolicy() {
        return new DefaultRetryPolicy(5000,6,1);
    }

    /**
     * Stores the queue and app id only; nothing is sent until one of the request methods is
     * called.
     */
    public StreamControlStationsServiceImpl(RequestQueue queue, String app) {
        this.queue = queue;
        this.app = app;
    }

    @Override
    public void getStations(final Response.Listener<List<RadioStation>> adapter,
                            final Response.ErrorListener errorListener, final String tag, final StationListType listType) throws ServiceException {
        // Station list for the configured app with no further filter; the overload below also puts
        // the updated value into the URL.
        String url = ApiUrlHelper.getLiveStationInfoUrl(app);
        MTGStationsSimpleArrayRequest request = new MTGStationsSimpleArrayRequest(url, null,
                adapter, errorListener, listType);
        request.setTag(tag);
        request.setRetryPolicy(newRetryPolicy());
        queue.add(request);
    }

    public void getStations(final Response.Listener<List<RadioStation>> adapter,
                            final Response.ErrorListener errorListener, final String tag, final String updated, final StationListType listType) throws ServiceException {
        // Identical to the overload above except that updated also goes into the URL; in both,
        // listType is handed to the request type rather than to the URL.
        String url = ApiUrlHelper.getLiveStationInfoUrl(app, updated);
        MTGStationsSimpleArrayRequest request = new MTGStationsSimpleArrayRequest(url, null,
                adapter, errorListener, listType);
        request.setTag(tag);
        request.setRetryPolicy(newRetryPolicy());
        queue.add(request);
    }

    public void getStationCurrentSong(final Context context, final RadioStation station,
                                      final Response.Listener<SongItem> adapter,
                                      final Response.ErrorListener errorListener, String tag) throws ServiceException {
        // station must be non-null because its id is read here to build the URL.
        String url = ApiUrlHelper.getCurrentSongForStationUrl(station.getId());
        MTGSongRequest request = new MTGSongRequest(url, null,
                adapter, errorListener);
        request.setTag(tag);
        request.setRetryPolicy(newRetryPolicy());
        queue.add(request);
    }


    @Override
    public void getCategoriesForStation(long stationId,
                                        final Response.Listener<List<Category>> adapter,
                                        final Response.ErrorListener errorListener, String tag) throws ServiceException {

        // Categories linked to one station id; the reply goes through the same parser as
        // getCategories, and only the URL differs.
        String url = ApiUrlHelper.getCategoriesForStationUrl(stationId);
        MTGCategoryRequest request = new MTGCategoryRequest(url, null,
                adapter, errorListener);
        request.setTag(tag);
        request.setRetryPolicy(newRetryPolicy());
        queue.add(request);
    }

    public void getSubCategoriesForCategory(final String category, final Response.Listener<List<Category>> adapter,
                                            final Response.ErrorListener errorListener, String tag) throws ServiceException {

        // The category string goes straight into the URL helper, and a separate request type
        // parses the reply as subcategories.
        String url = ApiUrlHelper.getCategoriesAndContentForCategory(category);
        MTGSubCategoryRequest request = new MTGSubCategoryRequest(url, null,
                adapter, errorListener);
        request.setTag(tag);
        request.setRetryPolicy(newRetryPolicy());
        queue.add(request);
    }

    public void getCategories(final Context context, final Response.Listener<List<Category>> adapter,
                              final Response.ErrorListener errorListener, String tag) throws ServiceException {

        String url = ApiUrlHelper.getCategoriesSortedUrl();
        MTGCategoryRequest request = new MTGCategoryRequest(url, null,
                adapter, errorListener);
        request.setTag(tag);
        request.setRetryPolicy(newRetryPolicy());
        queue.add(request);
    }

    public void getContentForCategorySortedByLatest(Category category,
                                                    final Response.Listener<List<ProgramItem>> adapter,
                                                    final Response.ErrorListener errorListener, String tag) throws ServiceException {

        // category must be non-null; only its id reaches the URL. This method and the popularity
        // variant differ only in the URL helper, so both feed the same ProgramItem parser.
        String url = ApiUrlHelper.getContentForCategorySortedByLatestUrl(category.getId());
        MTGContentRequest request = new MTGContentRequest(url, null,
                adapter, errorListener);
        request.setTag(tag);
        request.setRetryPolicy(newRetryPolicy());
        queue.add(request);
    }

    public void getContentForCategorySortedByPopularity(Category category,
                                                        final Response.Listener<List<ProgramItem>> adapter,
                                                        final Response.ErrorListener errorListener, String tag) throws ServiceException {

        String url = ApiUrlHelper.getContentForCategorySortedByPopularityUrl(category.getId());
        MTGContentRequest request = new MTGContentRequest(url, null,
                adapter, errorListener);
        request.setTag(tag);
        request.setRetryPolicy(newRetryPolicy());
        queue.add(request);
    }

    public void getApplicationSettings(final String channel, final String version, final String locale,
                                       final Response.Listener<Settings> adapter,
                                       final Response.ErrorListener errorListener, final String tag) throws ServiceException {

        // channel, version and locale all go to the URL helper, and the reply is parsed into a
        // single Settings object.
        String url = ApiUrlHelper.getAppSettingsUrl(channel, version, locale);
        MTGSettingsRequest request = new MTGSettingsRequest(url, null,
                adapter, errorListener);
        request.setTag(tag);
        request.setRetryPolicy(newRetryPolicy());
        queue.add(request);
    }

    public void voteSong(final String songId, final String clientId, final String direction,
                         final long channelId,
                         final Response.Listener<JSONObject> adapter,
                         final Response.ErrorListener errorListener, final String tag) throws ServiceException {

        // The body is built inside the try, so a JSONException skips queuing: the trace is
        // printed, nothing is sent and neither listener is called.
        try {
            String url = ApiUrlHelper.getSongVoteUrl(songId);
            JSONObject object = new JSONObject();
            object.put("client_id", clientId);
            object.put("direction", direction);
            // direction is passed through as given; platform is always android and channel_id is
            // sent as a number.
            object.put("platform", "android");
            object.put("channel_id", channelId);
            // A non-null body makes this Volley constructor send a POST, and the raw JSONObject
            // reply reaches the adapter without further parsing.
            JsonObjectRequest request = new JsonObjectRequest(url, object, adapter, errorListener);
            request.setTag(tag);
            request.setRetryPolicy(newRetryPolicy());
            queue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void likeEditorial(final String editorialId, final String clientId, final long channelId,
                              final Response.Listener<JSONObject> adapter,
                              final Response.ErrorListener errorListener, final String tag) throws ServiceException{
        try {
            // The body is the vote body without direction; like and dislike differ only in the URL
            // helper, so the server tells them apart by path.
            String url = ApiUrlHelper.getEditorialLikeUrl(editorialId);
            JSONObject object = new JSONObject();
            object.put("client_id", clientId);
            object.put("platform", "android");
            object.put("channel_id", channelId);
            JsonObjectRequest request = new JsonObjectRequest(url, object, adapter, errorListener);
            request.setTag(tag);
            request.setRetryPolicy(newRetryPolicy());
            queue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void dislikeEditorial(final String editorialId, final String clientId, final long channelId,
                              final Response.Listener<JSONObject> adapter,
                              final Response.ErrorListener errorListener, final String tag) throws ServiceException {
        try {
            // Mirrors likeEditorial with the dislike URL, and follows the same rule when building
            // the JSON fails.
            String url = ApiUrlHelper.getEditorialDislikeUrl(editorialId);
            JSONObject object = new JSONObject();
            object.put("client_id", clientId);
            object.put("platform", "android");
            object.put("channel_id", channelId);
            JsonObjectRequest request = new JsonObjectRequest(url, object, adapter, errorListener);
            request.setTag(tag);
            request.setRetryPolicy(newRetryPolicy());
            queue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void registerClient(final String deviceId, final Response.Listener<Client> adapter,
                               final Response.ErrorListener errorListener, final String tag) throws ServiceException {

        String url = ApiUrlHelper.registerClient();
        // Unlike the vote calls, this request is queued even if a put throws, so a partly filled
        // body may be sent.
        JSONObject object = new JSONObject();
        try {
            object.put("name", "My awesome android");
            // The client is registered with one device, described by Build model and manufacturer,
            // in a one-element devices array, e.g. {name, devices:[{platform, device, name,
            // device_id}]}.
            JSONObject deviceObject = new JSONObject();
            deviceObject.put("platform","android");
            deviceObject.put("device", Build.MODEL);
            deviceObject.put("name", Build.MANUFACTURER);
            deviceObject.put("device_id", deviceId);
            JSONArray arr = new JSONArray();
            arr.put(deviceObject);
            object.put("devices",arr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        MTGClientRequest request = new MTGClientRequest(url, object,
                adapter, errorListener);
        request.setTag(tag);
        request.setRetryPolicy(newRetryPolicy());
        queue.add(request);
    }

    public void registerUserDevice(final String clientId, final String deviceId,
                                   final Response.Listener<Device> adapter,
                                   final Response.ErrorListener errorListener, final String tag) throws ServiceException {
        // Adds a device to an existing client. clientId goes only into the URL, and the body holds
        // fixed platform, device and name strings plus the given deviceId. As in registerClient, a
        // JSONException still lets the request go out.
        String url = ApiUrlHelper.registerUserDevice(clientId);
        JSONObject object = new JSONObject();
        try {
            object.put("platform","android");
            object.put("device", "Nexus 5");
            object.put("name", "My awesome Android");
            object.put("device_id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MTGDeviceRequest request = new MTGDeviceRequest(url, object,
                adapter, errorListener);
        request.setTag(tag);
        request.setRetryPolicy(newRetryPolicy());
        queue.add(request);
    }

    public void showClientInfo(final String clientId,
                               final Response.Listener<Client> adapter,
                               final Response.ErrorListener errorListener, final String tag) throws ServiceException {
        // Fetches a client by id with no body, using the same Client parser as registerClient.
        String url = ApiUrlHelper.getClientInfo(clientId);
        MTGClientRequest request = new MTGClientRequest(url, null,
                adapter, errorListener);
        request.setTag(tag);
        request.setRetryPolicy(newRetryPolicy());
        queue.add(request);
    }

    @Override
    public void getSocialStreamFromChannel(Context context, String clientId,
                                           Long channelId, String app, String locale, Date startTime, Date endTime,
                                           final Response.Listener<List<SocialContent>> adapter,
                                           Response.ErrorListener errorListener, String tag) throws ServiceException {

        // The app argument shadows the field, so the caller's value, not the one given to the
        // constructor, goes into the URL.
        String url = ApiUrlHelper.getSocialTimeLineForChannel(clientId, channelId, app,
                locale, startTime,endTime );

        MTGSocialStreamRequest request = new MTGSocialStreamRequest(url, null,
                adapter, errorListener);
        request.setTag(tag);
        request.setRetryPolicy(newRetryPolicy());
        queue.add(request);
    }

    public void getSocialTimeLineBySongTitle(Long channelId, String songTitle,
                                             final Response.Listener<List<SocialContent>> adapter,
                                             Response.ErrorListener errorListener, String tag) throws ServiceException {

        // Looks up social content by channel and song title; the title is passed to the URL helper
        // unchanged.
        String url = ApiUrlHelper.getSocialTimeLineBySongTitle(channelId, songTitle);
        MTGSocialStreamRequest request = new MTGSocialStreamRequest(url, null,
                adapter, errorListener);
        request.setTag(tag);
        request.setRetryPolicy(newRetryPolicy());
        queue.add(request);
    }

    @Override
    public void getAdListing(Response.Listener<List<Ad>> adapter, String version, Response.ErrorListener errorListener, String tag) throws ServiceException {
        // Ad list for a given app version, queued the same way as the other getters.
        String url = ApiUrlHelper.getAdUrl(version);
        MTGAdRequest request = new MTGAdRequest(url, null,
                adapter, errorListener);
        request.setTag(tag);
        request.setRetryPolicy(newRetryPolicy());
        queue.add(request);
    }

    public void getFavoriteContentInfo(final Callback callback,
                                       final Response.Listener<List<ProgramItem>> adapter,
                                       final Response.ErrorListener errorListener,
                                       final LinkedHashMap<Long, ProgramItem> favoriteMap,
                                       final Collection<Long> favoriteIds,
                                       String tag) {

        // All ids go into one URL, so every favourite is checked in a single request.
        String url = ApiUrlHelper.getValidatedContentWithMediaFileUrl(favoriteIds);
        MTGProgramSimpleArrayRequest request = new MTGProgramSimpleArrayRequest(url, null,
                new Response.Listener<List<ProgramItem>>() {
                    @Override
                    public void onResponse(List<ProgramItem> response) {
                        // Each returned item is marked valid and replaces the map entry with the
                        // same id. LinkedHashMap keeps an existing key in its original position,
                        // and ids the server does not return keep their old entries. For example,
                        // a map {3, 7, 9} and a reply [7] leaves 3 and 9 as they were and puts the
                        // new 7 in second place.
                        for (ProgramItem item : response) {
                            item.setValid("1");
                            favoriteMap.put(item.getId(), item);
                        }
                        // The callback runs only on success; on failure the errorListener is
                        // called directly and the map is left untouched.
                        processContent(callback,adapter, errorListener,favoriteMap);
                    }
                }, errorListener);
        request.setTag(tag);
        request.setRetryPolicy(newRetryPolicy());
        queue.add(request);
    }

    private void processContent(final Callback callback,
                                final Response.Listener<List<ProgramItem>> adapter,
                                final Response.ErrorListener errorListener,
                                final LinkedHashMap<Long, ProgramItem> favoriteMap) {

        // Hands the whole updated map, not just the items the server returned, to the callback.
        callback.onSuccess(favoriteMap);
    }

    @Override
    public void cancelRequestsTaggedWith(String tag) throws ServiceException {
        // Matches the tag each method set with setTag; a cancelled request delivers to neither
        // listener.
        queue.cancelAll(tag);
    }

}

/*
 * Builds the request URLs for the radio backend from base URLs and path fragments that are loaded
 * from the "radioUrls" and "endpoints" resource bundles when the class loads. Most builders join a
 * relative path (the API version prefix plus an endpoint fragment) to the base API URL. They then
 * pass a list of query pairs through appendParamsToUrl, which form-encodes the pairs in UTF-8. The
 * client and device builders use a separate client base instead. setVersionConfigValues and
 * setStreamFormat replace shared static values, so they must run before a URL is built for the new
 * values to appear in it.
 */
package com.ixsavel.radio.helpers;

import android.net.Uri;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class ApiUrlHelper {

	/**
	 * Keys looked up in the bundles. A key missing from its bundle makes getString throw
	 * MissingResourceException, which during class loading surfaces as
	 * ExceptionInInitializerError.
	 */
	private static final String BASE_API_URL_KEY = "base_api_url";
	private static final String BASE_API_VERSION_CLIENT_KEY = "base_api_version_client_url";
	private static final String API_VERSION_KEY = "api_version_2";
	private static final String API_VERSION_CLIENT_KEY = "api_version_client";
   	private static final String CHANNEL_APPEND_URL_KEY = "channel_append_url";
   	private static final String SONGS_APPEND_URL_KEY = "songs_append_url";
	private static final String CATEGORY_APPEND_URL_KEY = "category_append_url";
	private static final String CONTENT_APPEND_URL_KEY = "content_append_url";
	private static final String STREAM_FORMAT_KEY = "stream_format";

	/**
	 * Loaded during class initialization from "radioUrls". setVersionConfigValues reassigns it and
	 * refreshes the two base URL fields below from the new bundle.
	 */
	private static ResourceBundle urlBundle = ResourceBundle
			.getBundle("radioUrls");
	
	public static String BASE_API_URL = urlBundle
			.getString(BASE_API_URL_KEY);
	
	public static String BASE_API_VERSION_CLIENT_URL = urlBundle
			.getString(BASE_API_VERSION_CLIENT_KEY);
	
	/**
	 * The endpoint fragments come from a separate "endpoints" bundle that setVersionConfigValues
	 * never reloads, so these final values stay the same whatever environment is chosen.
	 */
	private static final ResourceBundle endpointsBundle = ResourceBundle
			.getBundle("endpoints");
	
	public static final String CHANNEL_APPEND_URL = endpointsBundle
			.getString(CHANNEL_APPEND_URL_KEY);
	
	public static final String SONGS_APPEND_URL = endpointsBundle
			.getString(SONGS_APPEND_URL_KEY);
	
	public static final String CATEGORY_APPEND_URL = endpointsBundle
			.getString(CATEGORY_APPEND_URL_KEY);
	
	public static final String CONTENT_APPEND_URL = endpointsBundle
			.getString(CONTENT_APPEND_URL_KEY);
	
	public final static String API_VERSION_NAME = endpointsBundle
			.getString(API_VERSION_KEY);
	
	public final static String API_VERSION_CLIENT = endpointsBundle
			.getString(API_VERSION_CLIENT_KEY);
	
	/**
	 * Unlike the other endpoint values this one can change: it starts from the bundle and
	 * setStreamFormat overwrites it. It is sent as the "format" query value.
	 */
	public static String STREAM_FORMAT = endpointsBundle
			.getString(STREAM_FORMAT_KEY);
	
	
	/**
	 * time difference in millis from server
	 */
	public static long mDiffTime = 0l;
	
	
	/**
	 * Picks the URL bundle for an environment: "debug" appends "_stage" to the name, so ("debug",
	 * "radioUrls") loads "radioUrls_stage", while any other environment loads the name unchanged.
	 * A null environment throws NullPointerException before anything changes.
	 */
	public static void setVersionConfigValues(String environment, String bundleName){
		if (environment.equals("debug"))
			bundleName += "_stage";
		
		// The bundle is fetched before either field is overwritten, so a missing bundle throws and
		// leaves both base URLs as they were. A missing key in the second lookup leaves only
		// BASE_API_URL updated.
		urlBundle = ResourceBundle
				.getBundle(bundleName);
		
		BASE_API_URL = urlBundle
				.getString(BASE_API_URL_KEY);
		
		BASE_API_VERSION_CLIENT_URL = urlBundle.getString(BASE_API_VERSION_CLIENT_KEY);
	}
	
	
	public static void setStreamFormat(String streamFormat) {
		STREAM_FORMAT = streamFormat;
	}
	
	/**
	 * 
	 * @param milis - difference between server and local time
	 */
	public static void setServerTimeDifference(long milis){
		mDiffTime = milis;
	}
	
	public static String appendParamsToUrl(String urlWithoutParams,
			List<NameValuePair> parameters) {
		// Always inserts "?", even for an empty list, so callers that pass no parameters get a URL
		// ending in "?". Pairs are joined with "&" and form-encoded in UTF-8, so
		// with=categories,channel is sent as with=categories%2Cchannel and a space becomes "+".
		return urlWithoutParams + "?"
				+ URLEncodedUtils.format(parameters, "UTF-8");
	}
	
	public static String getBaseApiUrl() {
		return BASE_API_URL;
	}
	
	public static String getBaseApiVersionClientUrl() {
		// Client base plus the client API version. The client and device builders at the end of
		// the class prepend this instead of getBaseApiUrl.
		return BASE_API_VERSION_CLIENT_URL + API_VERSION_CLIENT;
	}
	
	public static String getStationsUrl() {
		// Relative path only; callers prepend getBaseApiUrl and add the query.
		return API_VERSION_NAME + CHANNEL_APPEND_URL;
	}
	

	
	public static String getStreamFormat() {
		return STREAM_FORMAT;
	}
	
	public static String getEditorialUrlById(String articleId){
		return API_VERSION_NAME + "/benchmark/" + articleId;
	}
	
	
	public static String getLiveStationInfoUrl(String appVersion) {
		// A value from 1 to 10000000, sent as "cache", so repeated calls usually produce different
		// URLs.
		int nRand = new Random().nextInt(10000000) + 1;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("app", getCorrectAppIndex(appVersion)));
		parameters.add(new BasicNameValuePair("with", "currentprogram,currentsong,livestream,image"));
		parameters.add(new BasicNameValuePair("cache", String.valueOf(nRand)));
		parameters.add(new BasicNameValuePair("format", getStreamFormat()));
		return getBaseApiUrl() + appendParamsToUrl(getStationsUrl(), parameters);
	}
	
	
	
	/**
	 * Unlike the one-argument overload, this one sends no random "cache" value. "updated" is
	 * placed first and is sent only when the timestamp is non-null and non-empty.
	 */
	public static String getLiveStationInfoUrl(String appVersion, String updatedTimestamp) {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(updatedTimestamp)) {
			parameters.add(new BasicNameValuePair("updated", updatedTimestamp));
		}
		parameters.add(new BasicNameValuePair("app", getCorrectAppIndex(appVersion)));
		parameters.add(new BasicNameValuePair("with", "currentprogram,currentsong,livestream,image"));
		parameters.add(new BasicNameValuePair("format", getStreamFormat()));
		return getBaseApiUrl() + appendParamsToUrl(getStationsUrl(), parameters);
	}
	
	/**
	 * 
	 * @return the server side app name, basically it removes "rock" from the app name
	 */
	public static String getCorrectAppIndex(String appVersion) {
		// replace removes every occurrence, so "rockfm" becomes "fm" and "rockrock" becomes "". A
		// null appVersion throws NullPointerException.
		if (appVersion.contains("rock"))
			return appVersion.replace("rock", "");
		return appVersion;
	}
	
	
	public static String getSongsUrl() {
		return API_VERSION_NAME + SONGS_APPEND_URL;
	}
	
	/**
	 * 
	 * @param channelID - channel id for the station we want the song for
	 * 
	 */
	public static String getCurrentSongForStationUrl(long channelID) {
		// With no parameters the result ends in "?". For example, channel 42 gives base + version
		// + songs fragment + "/current/42?".
		return getBaseApiUrl() + appendParamsToUrl(getSongsUrl() + "/current/" + channelID, new ArrayList<NameValuePair>());
	}
	
	public static String getCategoriesForStationUrl(long channelID) {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("channel_id", String
				.valueOf(channelID)));
		parameters.add(new BasicNameValuePair("with", "categories,channel"));
		parameters.add(new BasicNameValuePair("parent", "0"));
		return getBaseApiUrl() + appendParamsToUrl(getCategoriesUrl(), parameters);
	}
	
	public static String getCategoriesUrl() {
		return API_VERSION_NAME + CATEGORY_APPEND_URL;
	}
	
	public static String getCategoriesSortedUrl() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("with", "channel,categories"));
		parameters.add(new BasicNameValuePair("limit", "999"));
		parameters.add(new BasicNameValuePair("order", "title"));
		parameters.add(new BasicNameValuePair("parent", "0"));
		return getBaseApiUrl() + appendParamsToUrl(getCategoriesUrl(), parameters);
	}
	
	public static String getContentUrl(){
		// Returns the bare fragment without API_VERSION_NAME; the content builders below prepend
		// the version themselves.
		return CONTENT_APPEND_URL;
	}
	
	public static String getValidatedContentWithMediaFileUrl(Collection<Long> ids){
		int nRand = new Random().nextInt(10000000) + 1;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("with", "mediafile,categories,channel"));
		// Null or empty ids leave out the "ids" parameter entirely. Each id is followed by a
		// comma, so ids 4 and 7 produce "4,7," in the collection's iteration order. A null element
		// throws NullPointerException when it is unboxed.
		if(ids != null && ids.size() > 0){
			String idsParams = "";
			for(long id: ids)
				idsParams += id + ",";
			parameters.add(new BasicNameValuePair("ids", idsParams));
		}
		parameters.add(new BasicNameValuePair("cache", String.valueOf(nRand)));
		return getBaseApiUrl() + appendParamsToUrl(API_VERSION_NAME + getContentUrl(), parameters);
	}
	
	/**
	 * The path comes from getCategoriesAndContentForCategoryWithMediaFile: category 9 gives
	 * version + category fragment + "/9", and the query is appended to that.
	 */
	public static String getContentForCategorySortedByLatestUrl(long categoryID){
		int nRand = new Random().nextInt(10000000) + 1;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("with", "categories,contents,mediafile,channel,podcast_metadata"));
		parameters.add(new BasicNameValuePair("limit", "999"));
		parameters.add(new BasicNameValuePair("cache", String.valueOf(nRand)));
		parameters.add(new BasicNameValuePair("sort_order", "publishdate"));
		return getBaseApiUrl() + appendParamsToUrl(getCategoriesAndContentForCategoryWithMediaFile(categoryID), parameters);
	}
	
	/**
	 * Same path as the latest-sorted variant, but "with" lacks podcast_metadata and no
	 * "sort_order" is sent.
	 */
	public static String getContentForCategorySortedByPopularityUrl(long categoryID){
		int nRand = new Random().nextInt(10000000) + 1;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("with", "categories,contents,mediafile,channel"));
		parameters.add(new BasicNameValuePair("limit", "999"));
		parameters.add(new BasicNameValuePair("cache", String.valueOf(nRand)));
		return getBaseApiUrl() + appendParamsToUrl(getCategoriesAndContentForCategoryWithMediaFile(categoryID), parameters);
	}
	
	public static String getRecentContentUrl(){
		int nRand = new Random().nextInt(10000000) + 1;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("with", "mediafile,categories,channel"));
		parameters.add(new BasicNameValuePair("cache", String.valueOf(nRand)));
		return getBaseApiUrl() + appendParamsToUrl(API_VERSION_NAME + getContentUrl(), parameters);
	}
	
	/**
	 * parentID is appended to the path as-is, without the encoding the query values receive.
	 */
	public static String getCategoriesAndContentForCategory(String parentID) {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("with",
				"categories,contents,channel"));
		parameters.add(new BasicNameValuePair("limit", "999"));
		return getBaseApiUrl() + appendParamsToUrl(getCategoriesUrl() 
				+ "/" + parentID, parameters);
	}
	
	public static String getAdUrl(String platformVersion) {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		parameters.add(new BasicNameValuePair("with", "ad_sites"));
		parameters.add(new BasicNameValuePair("platform", "android"));
		parameters.add(new BasicNameValuePair("version", platformVersion));
		return getBaseApiUrl()
				+ appendParamsToUrl(API_VERSION_NAME + "/ad", parameters);
	}
	
	public static String getCategoriesAndContentForCategoryWithMediaFile(long categoryId) {
		// Relative path with no base URL or query; the two sorted-content builders add both.
		return getCategoriesUrl() + "/" + categoryId;
	}
	
	public static String getSocialTimeLineForChannel(String clientId, Long stationId,String appVersion,
			String language, Date from, Date to) {
		// Created on each call. Timestamps are formatted in UTC with no zone suffix, so an instant
		// at 14:30:00 UTC formats as "...T14:30:00" whatever the device time zone is.
		SimpleDateFormat spf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		spf.setTimeZone(TimeZone.getTimeZone("UTC"));
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// Either bound may be null, in which case its parameter is left out.
		if (from != null) {
			parameters.add(new BasicNameValuePair("from", spf
					.format(from)));
		}
		if (to != null) {
			parameters.add(new BasicNameValuePair("to", spf.format(to)));
		}
		// String.valueOf on a null Long yields the text "null", which is then sent as the channel
		// id.
		parameters.add(new BasicNameValuePair("channel_id", String
				.valueOf(stationId)));

		parameters.add(new BasicNameValuePair("client_id", clientId));
		parameters.add(new BasicNameValuePair("format", getStreamFormat()));
		parameters.add(new BasicNameValuePair("app", getCorrectAppIndex(appVersion)));
		parameters.add(new BasicNameValuePair("locale", language));

		// The full URL, query included, is handed over as an already-encoded path, so the builder
		// does not encode it a second time.
		Uri.Builder uri = new Uri.Builder();
		uri.encodedPath(getBaseApiUrl() + appendParamsToUrl(API_VERSION_NAME + "/timeline", parameters));

		return uri.build().toString();
	}
	
	/**
	 * 
	 * @param channelId - the channelId of the channel associated with the song for witch we want to get the timeline
	 * @param songTitle - the title of the song from witch we want to get the timeline
	 * @return - url parameter for the timeline
	 */
	public static String getSocialTimeLineBySongTitle(Long channelId, String songTitle) {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("channel_id", String
				.valueOf(channelId)));

		// The title travels as the "recent" value and is form-encoded by appendParamsToUrl, so its
		// spaces become "+".
		parameters.add(new BasicNameValuePair("recent", songTitle));

		Uri.Builder uri = new Uri.Builder();
		uri.encodedPath(getBaseApiUrl() + appendParamsToUrl(API_VERSION_NAME + "/timeline", parameters));

		return uri.build().toString();
	}
	
	public static String getAppSettingsUrl(String appVersion, String platformVersion, String locale) {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		parameters.add(new BasicNameValuePair("app", getCorrectAppIndex(appVersion)));
		parameters.add(new BasicNameValuePair("platform", "android"));
		parameters.add(new BasicNameValuePair("version", platformVersion));
		parameters.add(new BasicNameValuePair("locale", locale));
		return getBaseApiUrl()
				+ appendParamsToUrl(API_VERSION_NAME + "/appsetting", parameters);

	}
	
	public static String getSongUrlBySongId(String songId) {
		// Relative path; the vote builder extends it with "/vote" and prepends the base URL.
		return API_VERSION_NAME + "/song/" + songId;
	}
	
	public static String getSongVoteUrl(String songId) {
		return getBaseApiUrl()
				+ appendParamsToUrl(getSongUrlBySongId(songId) + "/vote", new ArrayList<NameValuePair>());
	}
	
	
	public static String getEditorialLikeUrl(String articleId) {
		return getBaseApiUrl() + appendParamsToUrl(getEditorialUrlById(articleId) + "/like", new ArrayList<NameValuePair>());
	}

	public static String getEditorialDislikeUrl(String articleId) {
		return getBaseApiUrl() + appendParamsToUrl(getEditorialUrlById(articleId) + "/dislike", new ArrayList<NameValuePair>());
	}
	
	public static String registerClient(){
		// Yields the client base + "/client?".
		return getBaseApiVersionClientUrl() + appendParamsToUrl("/client", new ArrayList<NameValuePair>());		
	}
	
	public static String registerUserDevice(String clientId){
		// Produces the same string as getClientDevices and registerDeviceOnClient: client base +
		// "/client/<id>/device?".
		return getBaseApiVersionClientUrl() + appendParamsToUrl(getClientDevicesUrlById(clientId), new ArrayList<NameValuePair>());		
	}	
	
	public static String getClientInfo(String clientId) {
		return getBaseApiVersionClientUrl() + appendParamsToUrl(getClientUrlById(clientId), new ArrayList<NameValuePair>());
	}
	
	public static String getClientUrlById(String clientId) {
		return "/client/" + clientId;
	}
	
	public static String getClientDevices(String clientId) {
		return getBaseApiVersionClientUrl() + appendParamsToUrl(getClientDevicesUrlById(clientId), new ArrayList<NameValuePair>());		
	}
	
	public static String registerDeviceOnClient(String clientId) {
		return getBaseApiVersionClientUrl() + appendParamsToUrl(getClientDevicesUrlById(clientId), new ArrayList<NameValuePair>());
	}
	
	public static String getClientDevicesUrlById(String clientId) {
		// For example, id "abc" gives "/client/abc/device".
		return getClientUrlById(clientId) + "/device";
	}
}

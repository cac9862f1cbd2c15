package com.ixsavel.radio.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.ixsavel.radio.dto.Ad;
import com.ixsavel.radio.dto.AdType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTGAdRequest extends JsonRequest<List<Ad>> {


    /**
     * Creates a new request with the given method.
     *
     * @param method        the request {@link Method} to use
     * @param url           URL to fetch the JSON at
     * @param jsonRequest   A {@link JSONObject} to post with the request. Null is allowed and
     *                      indicates no parameters will be posted along with request.
     * @param listener      Listener to receive the Ad response
     * @param errorListener Error listener, or null to ignore errors
     */
    public MTGAdRequest(int method, String url, JSONObject jsonRequest,
                        Listener<List<Ad>> listener, ErrorListener errorListener) {
        // JsonRequest takes the body as a string; a null jsonRequest sends no body at all.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    /**
     * Constructor which defaults to <code>GET</code> if <code>jsonRequest</code> is
     * <code>null</code>, <code>POST</code> otherwise.
     *
     * @see #MTGAdRequest(int, String, JSONObject, Listener, ErrorListener)
     */
    public MTGAdRequest(String url, JSONObject jsonRequest,
                        Listener<List<Ad>> listener, ErrorListener errorListener) {
        // The method follows from the body: a request with parameters becomes POST, one without
        // becomes GET.
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest,
                listener, errorListener);
    }

    /**
     * Parses the network response expecting an array of {@link Ad}s
     * @param response architecture response
     * @return ArrayList with the converted Ads
     * @see Ad
     */
    @Override
    public Response<List<Ad>> parseNetworkResponse(NetworkResponse response) {

        List<Ad> adsList = new ArrayList<Ad>();
        String jsonString;

        try {
            // The charset comes from the Content-Type header, with Volley's default used when the
            // header names none.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }

        JSONArray adsArray;
        try {
            adsArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
        // The walk ends at the first index where isNull is true, which is past the end or at an
        // explicit JSON null, so elements after a null are never read.
        int i = 0;
        //Walk through the array elements
        while (!adsArray.isNull(i)) {
            JSONObject adObject;
            try {
                adObject = adsArray.getJSONObject(i);
                //Get the current Json Object
                AdType adType = null;
                //Get the ad type
                if (adObject.getString("ad_type").equals("takeover")) {
                    adType = AdType.TAKEOVER;
                } else if (adObject.getString("ad_type").equals("preroll-channel")) {
                    adType = AdType.PREROLL;
                }
                //Create the Ad object
                Ad ad = new Ad(adObject.getInt("id"),
                        adObject.getInt("channel_id"),
                        adType,
                        adObject.getString("network"),
                        adObject.getInt("interval"),
                        adObject.getInt("initial_offset"),
                        adObject.getString("view_option"));
                //Get the array of sites associated to this ad
                JSONArray adSitesObject = adObject.getJSONArray("ad_sites");
                //Construct the Sites objects and associate them to the Ad
                ArrayList<Ad.AdSites> adSitesList= new ArrayList<Ad.AdSites>();
                int j=0;
                // Sites follow the same rule as the ads: a null entry ends the list early, and an
                // empty array gives an empty site list.
                while (!adSitesObject.isNull(j)) {
                    JSONObject adSiteJson = adSitesObject.getJSONObject(j);
                    Ad.AdSites adSite = new Ad.AdSites(adSiteJson.getInt("id"),
                            adSiteJson.getInt("ad_id"),
                            adSiteJson.getString("sid"),
                            adSiteJson.getInt("order"),
                            adSiteJson.getLong("channel_id"));
                    adSitesList.add(adSite);
                    j++;
                }
                ad.setAdSitesList(adSitesList);
                adsList.add(ad);
                //Increment the ArrayAd index
                i++;
            } catch (JSONException e) {
                // A missing key or wrong type in any ad or site fails the whole response, so there
                // is never a partial list.
                return Response.error(new ParseError(e));
            }
        }
        // An empty array succeeds with an empty list.
        return Response.success(adsList, HttpHeaderParser.parseCacheHeaders(response));
    }
}

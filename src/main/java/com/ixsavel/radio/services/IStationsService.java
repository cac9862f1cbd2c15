/*
 * Declares the station-service operations, each asynchronous in Volley style: a call takes a
 * success Listener and an ErrorListener, plus a tag that groups its requests so
 * cancelRequestsTaggedWith can drop them. Any operation may throw ServiceException before a
 * request is made.
 */
package com.ixsavel.radio.services;

import android.content.Context;

import com.android.volley.Response;
import com.ixsavel.radio.dto.Ad;
import com.ixsavel.radio.dto.Category;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.dto.SocialContent;
import com.ixsavel.radio.dto.StationListType;
import com.ixsavel.radio.exceptions.ServiceException;

import java.util.Date;
import java.util.List;

/**
 * Interface for a service that manages radio stations.
 *
 */
public interface IStationsService {

    void getStations(Response.Listener<List<RadioStation>> responseListener, Response.ErrorListener errorListener, String tag, StationListType stationListType) throws ServiceException;
    void cancelRequestsTaggedWith(final String tag) throws ServiceException;
    void getCategoriesForStation(long channelId, Response.Listener<List<Category>> listener,
                                                 Response.ErrorListener errorListener, String tag) throws ServiceException;

    void getSocialStreamFromChannel(Context context, String channelId, Long publisherId, String sid, String radioStationConstant, Date startDate,
                                    Date endDate, Response.Listener<List<SocialContent>> listener,
                                    Response.ErrorListener errorListener, String tag) throws ServiceException;

    /**
     * AdService passes its version name without the ".release" suffix as appVersion.
     */
    void getAdListing(Response.Listener<List<Ad>> listener,
                                                String appVersion, Response.ErrorListener errorListener, String tag) throws ServiceException;
}

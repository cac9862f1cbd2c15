/*
 * Runs as a bound, foreground service that decides when ads appear. It fetches the ad listing once
 * through the station service and writes the preroll ad to a private file so a later start can
 * restore it. It schedules one takeover ad for the current channel on a Handler. Broadcasts from
 * AdServiceReceiver arrive in onAdServiceAction: a channel change advances the preroll gate, a
 * closed preroll sets the earliest time for the next one, and start or resume reschedules the
 * takeover. Bound callers use onChannelChange and getPrerollUrlForStation, and a fired takeover
 * sends a local DISPLAY_AD broadcast only while a network is connected or connecting.
 */
package com.ixsavel.radio.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixsavel.radio.BuildConfig;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.MtgMainActivity;
import com.ixsavel.radio.dto.Ad;
import com.ixsavel.radio.dto.AdType;
import com.ixsavel.radio.exceptions.ServiceException;
import com.ixsavel.radio.model.StreamModel;
import com.ixsavel.radio.receivers.AdServiceReceiver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class AdService extends Service implements AdServiceReceiver.OnAdServiceActionListener {

    private static final String TAG = AdService.class.getName();
    private static final int notificationId = 2;
    /**
     * Handler() takes the Looper of the thread that builds the service, and every takeover
     * runnable is posted and run there.
     */
    final Handler mHandler = new Handler();
    private final IBinder mAdserviceBinder = new AdServiceBinder();
    private final Gson mGson;
    private AdServiceReceiver mAdServiceReceiver;
    private ConnectivityManager mConnectivityManager;
    /**
     * Null until the first ad listing response arrives; a null list makes onStartCommand,
     * onChannelChange and onChannelStartedOrResumed request the listing again.
     */
    private ArrayList<Ad> mAdsList;
    /**
     * The last PREROLL ad found in the listing, or the one restored from PREROLL_RESPONSE_FILE
     * before the listing arrives.
     */
    private Ad mPrerollAd;
    /**
     * True when the latest start/resume action was RESUME_TAKEOVER, which makes the takeover wait
     * its interval instead of its initial offset.
     */
    private boolean mResumeAd;
    private Context mContext;
    private TakeoverAdRunnable mTakeoverRunnable;
    /**
     * Earliest time another preroll may be shown once the first one has been shown; null means no
     * wait.
     */
    private Date mPrerollMinTimestamp = null;

    /**
     * Set when the channel-change counter reaches the preroll's initial offset; after that the
     * timestamp gate replaces the counter.
     */
    private boolean hasFirstPrerollBeenShown = false;
    /**
     * Copied from every receiver action; when true the next takeover is posted after one second
     * regardless of offsets.
     */
    private boolean startsFromBackground = false;

    private static final String CHANNEL_ID = "radio_channel_id_0";
    /**
     * Counts channel changes only until the first preroll is allowed.
     */
    private int mChannelChangeCount = 0;
    /**
     * Stays true from the moment a preroll is allowed until PREROLL_CLOSED arrives; while true,
     * onChannelChange returns true without touching the counters.
     */
    private boolean mShouldShowPreroll = false;
    private StreamModel mStreamModel;
    private static final String PREROLL_RESPONSE_FILE = "preroll_response.json";

    /**
     * Default constructor.
     */
    public AdService(){
        // Gson and the stream model are obtained once and kept for the service's whole lifetime.
        mGson = new Gson();
        mStreamModel = MtgRadioApplication.getApplication().getStreamModel();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAdserviceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplication();
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mAdServiceReceiver = new AdServiceReceiver(this);
        // The receiver is registered for the service's lifetime and unregistered in onDestroy, so
        // actions reach onAdServiceAction only while the service exists.
        mAdServiceReceiver.doRegister(this);
        // startForeground runs from both onCreate and onStartCommand, so the notification is
        // posted whether the service was first created by binding or by a start request.
        startForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The listing is requested only when none has arrived yet, so repeated start requests
        // reuse the list already held.
        if (mAdsList == null) {
            initAdService();
        }
        startForeground();
        // START_NOT_STICKY: if the system kills the service, it is not recreated unless a new
        // start request comes.
        return START_NOT_STICKY;
    }

    private void startForeground() {

        // Below API 26 the channel id stays empty, since notification channels do not exist there.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel("mtg_service", "MTG Background Service");
        }
        
        Notification notification =
                new NotificationCompat.Builder(this, channelId)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();

        // Promotes the service to foreground with a silent, ongoing, minimum-priority notification
        // under id 101.
        startForeground(101, notification);
    }

    private String createNotificationChannel(String channelId, String channelName){
        // IMPORTANCE_NONE keeps the channel from alerting; creating a channel that already exists
        // does not reset its importance, so calling this on each start keeps the first settings.
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        return channelId;
    }

    @Override
    public void onDestroy() {
        // clear all requests related to this process
        cancelRequests();
        // Removing the pending takeover keeps it from firing on the handler after the service is
        // gone.
        removeCallback();
        // unregister receivers
        mAdServiceReceiver.doUnregister(this);
        super.onDestroy();
    }

    /**
     * Creates the notification for displaying the foreground service behaviour.
     *
     * @return Notification.
     */
    public Notification createNotification(){

        Intent backToAppIntent = new Intent(mContext, MtgMainActivity.class);
        backToAppIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        // Tapping opens MtgMainActivity; FLAG_UPDATE_CURRENT lets a matching existing
        // PendingIntent take this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                0, backToAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mContext,CHANNEL_ID);

        builder.setVisibility(NotificationCompat.VISIBILITY_SECRET).setContentIntent(pendingIntent)
                .setOnlyAlertOnce(false).setVibrate(null).setDefaults(0)
                .setChannelId(CHANNEL_ID);

        return builder.build();
    }

    private void removeCallback() {
        // Cancels and forgets the pending takeover, so at most one is ever scheduled.
        if (mTakeoverRunnable != null) {
            mHandler.removeCallbacks(mTakeoverRunnable);
            mTakeoverRunnable = null;
        }
    }

    /**
     * Displays the takeover ad.
     *
     * @param runnable takeover ad parameters wrapper.
     */
    public void onTakeoverAdCallback(TakeoverAdRunnable runnable) {

        // check if we have a connection
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null and the ad is skipped; the
        // runnable does not repost itself, so nothing shows until the next schedule.
        boolean isConnected = info != null && info.isConnectedOrConnecting();

        if (isConnected) {

            // Sent through LocalBroadcastManager, so only receivers registered in this app get the
            // channel id, the chosen site id and the interval.
            Intent intent = new Intent("DISPLAY_AD");
            intent.putExtra("NEW_STATION_ID", runnable.getmChannelId());
            intent.putExtra("AD_SID",runnable.getSid());
            intent.putExtra("AD_INTERVAL",runnable.getInterval());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Loads all ads from ad server.
     */
    private void initAdService() {
        final StreamControlStationsServiceImpl service = MtgRadioApplication.getApplication().getStationService();

        // Restoring the cached preroll first makes it available before, or without, a successful
        // network response.
        if(mPrerollAd == null) {
            getPrerollFromFile();
        }

        try {
            // The request is asynchronous; the listeners run later on Volley's delivery thread,
            // which is the main thread by default.
            service.getAdListing(new Response.Listener<List<Ad>>() {

                /*
                 * On success, iterate through the list and find if there are ads in this list
                 * to be displayed on the cards.
                 */
                @Override
                public void onResponse(List<Ad> adsList) {
                    mAdsList = (ArrayList<Ad>) adsList;
                    // parse items
                    for (Ad ad : adsList) {
                        // When several PREROLL ads are listed, each overwrites mPrerollAd and the
                        // file, so the last one wins.
                        if (ad.getAdType() == AdType.PREROLL) {
                            mPrerollAd = ad;
                            String json = mGson.toJson(mPrerollAd);
                            try {
                                // MODE_PRIVATE truncates the file, so it always holds a single
                                // preroll as one JSON line.
                                FileOutputStream fos = openFileOutput(PREROLL_RESPONSE_FILE, Context.MODE_PRIVATE);
                                fos.write(json.getBytes());
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Once the listing is in, the takeover for the item now playing is scheduled
                    // using the current mResumeAd and startsFromBackground values.
                    if(mStreamModel.hasPlayableItems()){
                        changeChannelCallback((int)mStreamModel.getCurrentItemId());

                    }
                }

            }, BuildConfig.VERSION_NAME.replace(".release", ""), new Response.ErrorListener() {
                /*
                 * On volley error, do nothing
                 */
                @Override
                public void onErrorResponse(VolleyError volleyError) {}

            }, TAG);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cached preroll line by line; joining without line breaks works because Gson wrote
     * a single line. A missing file raises FileNotFoundException, an IOException, which is caught
     * and leaves mPrerollAd as it was.
     */
    private void getPrerollFromFile() {

        try {
            String prerollRespose = "";
            FileInputStream fis = openFileInput(PREROLL_RESPONSE_FILE);

            if (fis != null) {
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                fis.close();
                prerollRespose = sb.toString();
            }

            // An empty file leaves mPrerollAd unchanged.
            if(!TextUtils.isEmpty(prerollRespose)) {
                mPrerollAd = mGson.fromJson(prerollRespose, Ad.class);
                if (mPrerollAd != null) {
                    Log.d(TAG, "preroll add was fetched from cache: " + mPrerollAd);
                }
            }
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds if the current station has a Takeover ad.
     *
     * @param channelId channel id for the curent station.
     * @return takeover ad.
     */
    private Ad findAdByChannelId(int channelId) {
        // Returns the first TAKEOVER ad for the channel, or null; mAdsList must be non-null, which
        // changeChannelCallback checks first.
        for (Ad ad : mAdsList) {
            if(ad.getChannelId() == channelId &&
                    ad.getAdType() == AdType.TAKEOVER) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Creates the takeover runnable.
     *
     * @param newChannelId channel id.
     */
    private void changeChannelCallback(int newChannelId) {
        // Check if list of ads exists
        if (mAdsList != null && mAdsList.size() > 0) {

            // search if there is an ad in this channel

            Ad ad = findAdByChannelId(newChannelId);

            // Ads without site ids are skipped because the runnable picks a random index from that
            // list.
            if (ad != null && ad.getAdSitesList().size() > 0) {
                // Any earlier pending takeover is cancelled, so a new channel replaces the old
                // schedule.
                removeCallback();

                // Create the takeover ad using the runnable wrapper class
                mTakeoverRunnable = new TakeoverAdRunnable(ad);

                // Calculate time {init offset or interval} to delay the ad or start instantly it
                long timeToPostDelay =
                        startsFromBackground ? 1 :
                                mResumeAd ? mTakeoverRunnable.getInterval() : mTakeoverRunnable.getInitOffset();

                // Posted once; each schedule shows at most one takeover.
                mHandler.postDelayed(mTakeoverRunnable, timeToPostDelay * 1000);
            }
        }
    }

    /**
     * Cancels all requests which has the AdService TAG.
     */
    protected void cancelRequests() {
        // Cancels every pending station-service request tagged with this service's TAG.
        try {
            StreamControlStationsServiceImpl service = MtgRadioApplication.getApplication().getStationService();
            service.cancelRequestsTaggedWith(TAG);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdServiceAction(long stationId, AdServiceReceiver.AdServiceAction action, boolean startsFromBackground) {
        Log.d(TAG, "onAdServiceAction, stationId: " + stationId + ", action:" + action + ", from background:" + startsFromBackground);
        // Stored before dispatch so changeChannelCallback uses this action's background flag.
        this.startsFromBackground = startsFromBackground;
        switch (action) {
            case CHANNEL_CHANGED:
                // The station id passed here only appears in the log, so the preroll gate advances
                // just as it does through AdServiceConnection; the returned flag is not used here.
                onChannelChange(0);
                break;
            case PREROLL_CLOSED:
                onPrerollClosed();
                break;
            case START_TAKEOVER:
            // RESUME_TAKEOVER falls through to the same handler as START_TAKEOVER.
            case RESUME_TAKEOVER:
                onChannelStartedOrResumed(action, stationId);
        }
    }

    public void onChannelStartedOrResumed(AdServiceReceiver.AdServiceAction action, long stationId) {
        // Without a listing, the takeover is scheduled later by the listing response, which reads
        // the mResumeAd value set here.
        mResumeAd = action == AdServiceReceiver.AdServiceAction.RESUME_TAKEOVER;
        if(mAdsList != null){
            changeChannelCallback((int) stationId);
        }
        else{
            initAdService();
        }

    }

    /**
     * Returns whether a preroll may play now. Example with initial offset 3: the first two changes
     * return false and the third returns true and marks the first preroll. After PREROLL_CLOSED
     * with interval 600, later changes return true only once 600 seconds have passed.
     */
    public boolean onChannelChange(long stationID) {

        Log.d(TAG, "onChannelChange," + "stationID: " + stationID + ", hasFirstPrerollBeenShown: " + hasFirstPrerollBeenShown + ", mChannelChangeCount: " + mChannelChangeCount
              + ", mPrerollMinTimestamp: " + mPrerollMinTimestamp);

        //Check if all ads have been fetched
        if(mAdsList == null){
            // The fetch is asynchronous, so during this call mPrerollAd is still only the cached
            // one, or null.
            initAdService();
        }

        //Check if can show preroll
        if (!mShouldShowPreroll) {
            // Check if Preroll ad exists
            if (mPrerollAd != null) {
                // With no preroll ad at all, the counter is not advanced and the result stays
                // false.
                Log.d(TAG, "Preroll initial offset " + mPrerollAd.getInitialOffset());
                //when we change channel for the first time
                if(hasFirstPrerollBeenShown){
                    Date currentDate = new Date();
                    //if the mPrerollMinTimestamp is null we are sure to show an ad
                    if(mPrerollMinTimestamp == null ) {
                        mShouldShowPreroll = true;
                    }
                    else{
                        //else, if the current timestamp is after the pre_roll_min_timestamp
                        mShouldShowPreroll = currentDate.after(mPrerollMinTimestamp);
                    }
                }
                else{
                    mChannelChangeCount++;
                    /* check if mChannelChangeCount has reached the initial offset set for this ad
                      if so, we get in, mark that we have shown the first preroll */
                    if(mChannelChangeCount >= mPrerollAd.getInitialOffset()) {
                        mShouldShowPreroll = true;
                        hasFirstPrerollBeenShown = true;
                    }
                }
            }
        }
        Log.d(TAG, "shouldShowPreroll: " + mShouldShowPreroll);
        return mShouldShowPreroll;
    }

    /**
     * Returns the site id of the last preroll site matching the station, or "" when there is no
     * preroll ad or no match.
     */
    public String getPrerollUrlForStation(long stationId){

        String pre_roll_url = "";
        if(mPrerollAd != null) {
            for (Ad.AdSites adSites : mPrerollAd.getAdSitesList())
                if (adSites.getChannelId() == stationId) {
                    pre_roll_url = adSites.getSid();
                }
        }

        return pre_roll_url;
    }

    /***
     * Sets {@code mShouldShowPreroll} to false, so that we don't have 2 prerolls in the same session.
     * Sets {@code mPrerollMinTimeStamp} to the current date + the preroll interval
     */
    private void onPrerollClosed() {
        Log.d(TAG, "onPrerollClosed");
        mShouldShowPreroll = false;

        Calendar cal = Calendar.getInstance();
        // The interval is seconds after the closing moment, e.g. 600 means no new preroll for ten
        // minutes.
        cal.add(Calendar.SECOND, mPrerollAd.getInterval());
        mPrerollMinTimestamp = cal.getTime();
    }

    /**
     * Wrapper class for Ad for handling the delayed display of the Ad.
     */
    private class TakeoverAdRunnable implements Runnable {
        private final int mChannelId;
        private final long mInitOffet;
        private final long mInterval;
        private final String mSid;

        /**
         * Creates an takeover runnable.
         *
         * @param ad ad model componnt.
         */
        public TakeoverAdRunnable(Ad ad) {

            // Choose one random site id from the list of ads to display to the user
            Random random = new Random();
            // Uniform random pick; the caller guarantees the site list is not empty.
            int nextIndex = random.nextInt(ad.getAdSitesList().size());
            mSid = ad.getAdSitesList().get(nextIndex).getSid();

            // Setup parameters needed for this ad
            mChannelId = ad.getChannelId();
            mInitOffet = ad.getInitialOffset();
            mInterval = ad.getInterval();
        }

        public int getmChannelId() {
            return mChannelId;
        }

        public long getInitOffset() {
            return mInitOffet;
        }

        public long getInterval() {
            return mInterval;
        }

        public String getSid() {
            return mSid;
        }

        @Override
        public void run() {
            // Runs on mHandler's thread and shows the ad only if a network is up at that moment.
            onTakeoverAdCallback(this);
        }

        @Override
        public String toString() {
            return "TakeoverAdRunnable{" +
                    "mChannelId=" + mChannelId +
                    ", mInitOffet=" + mInitOffet +
                    ", mInterval=" + mInterval +
                    ", mSid='" + mSid + '\'' +
                    '}';
        }
    }

    /**
     * Binder class to get the AdService class.
     */
    public class AdServiceBinder extends Binder {

        /**
         * Exposes the service.
         *
         * @return instance to this class.
         */
        public AdService getService() {
            // Returns the service object itself, so callers in the same process call its methods
            // directly.
            return AdService.this;
        }
    }

}

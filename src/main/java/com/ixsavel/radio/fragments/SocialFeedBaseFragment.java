/*
 * Runs a station's social timeline fragment and funnels station changes, ad takeovers, new content
 * and scrolling into one abstract onTimeLineEvent hook that subclasses implement. onCreate builds
 * the feed model from the arguments bundle and registers the feed-update and timeline receivers
 * for the whole lifetime until onDestroy, while the ad receiver is registered only between
 * onResume and onPause. A station change, whether broadcast or noticed on resume, resets the
 * model, restarts the ad timer and asks for a RELOAD. An ad display request starts an ad activity,
 * and its result restarts the timer. The scroll listeners clear the new-content notification at
 * the top of the list and request LOAD_MORE at the end.
 */
package com.ixsavel.radio.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.MtgAdActivity;
import com.ixsavel.radio.activities.MtgMainActivity;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.dto.SocialContent;
import com.ixsavel.radio.enums.PlayerMode;
import com.ixsavel.radio.helpers.Notification;
import com.ixsavel.radio.interfaces.OnTimelineDataListener;
import com.ixsavel.radio.model.SocialModel;
import com.ixsavel.radio.model.StreamModel;
import com.ixsavel.radio.receivers.AdDisplayReceiver;
import com.ixsavel.radio.receivers.FeedUpdateReceiver;
import com.ixsavel.radio.services.TimelineReceiver;

import java.util.ArrayList;

/**
 * A subclass instance needs an arguments bundle holding KEY_STATION_ID and KEY_STATION_NAME before
 * onCreate runs, because onCreate reads both straight from getArguments().
 */
public abstract class SocialFeedBaseFragment extends MtgFragment implements
        FeedUpdateReceiver.OnFeedUpdateListener,
        AdDisplayReceiver.OnAdDisplayListener,
        OnTimelineDataListener {

    private static final String TAG = "SocialFeedBaseFragment";

    /**
     * Request code for the ad activity; onActivityResult matches on it to restart the ad timer.
     */
    protected static final int CODE_AD_CLOSED = 173;
    protected static final String KEY_STATION_ID = "key_station_id";
    protected static final String KEY_STATION_NAME = "key_station_name";

    /**
     * Bound to the thread that constructs the fragment; clearNotification posts its delayed clear
     * through it.
     */
    protected Handler mHandler = new Handler();

    private Context context;
    protected SocialModel mFeedModel;
    private StreamModel mStreamModel;
    private TimelineReceiver mTimelineReceiver;
    private FeedUpdateReceiver mFeedUpdateReceiver;
    private AdDisplayReceiver mAdDisplayReceiver;
    /**
     * Checked in onDisplayAd; subclasses switch it through setDisplayAds.
     */
    private boolean mDisplayAds = true;
    /**
     * Set when onDisplayAd prepares an ad and reset on a station change; startAdTimer uses it to
     * choose between the START and RESUME takeover broadcasts.
     */
    private boolean mIsDisplayingAd = false;
    private String mCurrentProgramName;
    private Notification mNotification;

    @Override
    public String getTitle() {
        return buildTitleString();
    }
    @Override
    public String getDrawerTag() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        context = getActivity();
        // getLong returns 0 if the key is absent, and the name falls back to an empty string.
        long stationId = getArguments().getLong(KEY_STATION_ID);
        String stationName = getArguments().getString(KEY_STATION_NAME, "");

        mFeedModel = new SocialModel(stationName, stationId);
        mTimelineReceiver = new TimelineReceiver(this);
        mFeedUpdateReceiver = new FeedUpdateReceiver(this);
        mAdDisplayReceiver = new AdDisplayReceiver(this);

        mStreamModel = MtgRadioApplication.getApplication().getStreamModel();
        // Only in LIVE mode is the current playable item cast to RadioStation; with no current
        // program the name becomes an empty string.
        if(mStreamModel.getCurrStreamType() == PlayerMode.LIVE) {
            RadioStation currentStation = (RadioStation)(mStreamModel.getCurrentPlayableItem());
            mCurrentProgramName = currentStation.getCurrentProgram() != null
                    ? currentStation.getCurrentProgram().getProgramName() : "";
        }

        // Registered here rather than in onResume, so station-change broadcasts still arrive while
        // the fragment is paused.
        LocalBroadcastManager.getInstance(context).registerReceiver(mFeedUpdateReceiver, new IntentFilter("UPDATE_SOCIAL_FEED"));
        mTimelineReceiver.doRegister(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // showNotification and clearNotification rely on this object, so they can only run after
        // the view has been created.
        mNotification = new Notification(view, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                onTimeLineEvent(SocialFeedBaseFragment.TimeLineEvent.ON_NOTIFICATION_CLICK, null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ad requests are handled only while the fragment is resumed; onPause unregisters this
        // receiver.
        mAdDisplayReceiver.doRegister(context);
        // If the player moved to another station while the feed kept its old one, the broadcast
        // path is reused; e.g. feed channel 5 and player item 7 gives onFeedUpdate(7, name).
        if ((mFeedModel.getChannelId() != mStreamModel.getCurrentItemId())
                && mStreamModel.getCurrentPlayableItem() instanceof RadioStation) {
            RadioStation radioStation = (RadioStation)mStreamModel.getCurrentPlayableItem();
            onFeedUpdate((int)mStreamModel.getCurrentItemId(), radioStation.getName());
        }
        Log.d(TAG, "onResume called. mIsDisplayingAd is " + mIsDisplayingAd);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "running onPause, mIsDisplayingAd is " + mIsDisplayingAd);
        mAdDisplayReceiver.doUnregister(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the two registrations made in onCreate.
        mTimelineReceiver.doUnregister(context);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mFeedUpdateReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, so closing the ad in any way restarts the timer with
        // fromBackground false.
        if(requestCode == CODE_AD_CLOSED) {
            if(mFeedModel != null) {
                startAdTimer(mFeedModel.getChannelId(), false);
            }
        }
    }

    private String buildTitleString() {
        // String concatenation turns a null channel name into the text "null" instead of a null
        // title.
        String title = "" + mFeedModel.getChannelName();
        return title;
    }

    public void startAdTimer(long stationId, boolean fromBackground) {
        Intent startChannelTakeovers;
        // Before an ad has been shown for this station, START is sent with the FROM_BACKGROUND
        // flag; after that, RESUME is sent without it. The station id is attached in both cases.
        if(!mIsDisplayingAd) {
            startChannelTakeovers = new Intent("START_CHANNEL_TAKEOVER");
            startChannelTakeovers.putExtra("FROM_BACKGROUND", fromBackground);
        } else {
            startChannelTakeovers = new Intent("RESUME_CHANNEL_TAKEOVER");
        }
        startChannelTakeovers.putExtra("STATION_ID_FOR_AD", stationId);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(startChannelTakeovers);
    }

    protected void setDisplayAds(boolean display) {
        Log.d(TAG, "Showing ads: " + display);
        mDisplayAds = display;
    }

    @Override
    public void onDisplayAd(int stationId, String adId, long interval) {
        Log.d(TAG, "onDisplayAd ( " + stationId + ",  " + adId + ",  " + interval + ")");
        MtgMainActivity mainActivity = (MtgMainActivity) getActivity();
        // The ad is suppressed and logged if the activity is gone, the fragment is being removed,
        // ads are switched off, or the player is expanded; a request for a different station is
        // dropped without a log.
        if(mainActivity != null && !isRemoving() && mDisplayAds && !mainActivity.isPlayerExpanded()) {
            if (mFeedModel.getChannelId() == stationId) {
                Intent intent = new Intent(getActivity(), MtgAdActivity.class);
                intent.putExtra("AD_SID", adId);
                intent.putExtra("NEW_STATION_ID", String.valueOf(stationId));
                intent.putExtra("AD_INTERVAL", interval);
                // Set even when the fragment is hidden and no activity starts, so the next
                // startAdTimer sends RESUME.
                mIsDisplayingAd = true;
                if (this.isVisible()) {
                    // Only start the ad activity while this fragment is visible
                    startActivityForResult(intent, CODE_AD_CLOSED);
                }
            }
        } else {
            Log.d(TAG, "onDisplayAd ( " + stationId + ",  " + adId + ") was supressed");
        }
    }


    @Override
    public void onFeedUpdate(int stationId, String stationName) {
        Log.d(TAG, "onFeedUpdate ( " + stationId + ",  " + stationName + ")");
        // A repeated update for the shown channel does nothing; a real change clears the
        // notification, resets the ad flag so the timer starts with START, updates the title and
        // asks the subclass to RELOAD.
        if (mFeedModel.getChannelId() != stationId) {
            mNotification.clearNotification();
            mFeedModel.setCurrentChannel(stationName, stationId);
            mIsDisplayingAd = false;
            startAdTimer(stationId, false);
            getActivity().setTitle(buildTitleString());
            onTimeLineEvent(TimeLineEvent.RELOAD,null);
        }
    }

    @Override
    public void onData(SocialContent socialContent) {
        Log.d(TAG, "onData: SocialContent: "+socialContent);
        // New content is passed on only while the model has data; the live program name is then
        // refreshed if the stream has playable items.
        if (!isRemoving() && !mFeedModel.isEmpty()) {
            onTimeLineEvent(TimeLineEvent.LOAD_NEW, socialContent);

            if (mStreamModel.getCurrStreamType() == PlayerMode.LIVE && mStreamModel.hasPlayableItems()) {
                RadioStation radioStation = (RadioStation) mStreamModel.getCurrentPlayableItem();
                mCurrentProgramName = radioStation.getCurrentProgram() != null ? radioStation.getCurrentProgram().getProgramName() : "";
            }
        }
    }

    /**
     * In the calls made here, newContent is non-null only for LOAD_NEW; RELOAD, LOAD_MORE and
     * ON_NOTIFICATION_CLICK pass null.
     */
    public abstract void onTimeLineEvent(SocialFeedBaseFragment.TimeLineEvent event, SocialContent newContent);

    protected void showNotification(SocialContent newContent) {
        Log.d(TAG, "Showing notification");
        if (newContent != null) {
            int barColor;
            Notification.Type type = Notification.Type.SONG;
            // ARTIST and EDITORIAL both get typeColor 1 and every other type gets 0; only
            // EDITORIAL changes the type, so ARTIST keeps SONG.
            int typeColor = 0;
            switch (newContent.getContentType()) {
                case ARTIST:
                    typeColor = 1;
                    break;
                case EDITORIAL:
                    type = Notification.Type.EDITORIAL;
                    typeColor = 1;
                    break;
            }
            barColor = MtgRadioApplication.getAppContext().getResources().getColor(R.color.white_50);
            if (mStreamModel.getCurrStreamType() == PlayerMode.LIVE) {
                // Color.parseColor reads "#AARRGGBB", so the prefix puts alpha BF in front of the
                // skin's six-digit RGB; e.g. skin "FF0000" gives "#BFFF0000". Outside LIVE mode
                // the white_50 resource is used.
                barColor = Color.parseColor("#BF" + ((RadioStation) (mStreamModel.getCurrentPlayableItem())).getStationSkin().getPlayerBarColor());
            }
            mNotification.showNotification(new Notification.NotificationEvent(type, typeColor, barColor));
        }
    }

    protected void clearNotification() {
        // The clear runs 200 ms later on mHandler, not right away.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNotification.clearNotification();
            }
        }, 200);
    }

    //Timeline actions.
    protected enum TimeLineEvent{
        RELOAD, LOAD_NEW, LOAD_MORE, ON_NOTIFICATION_CLICK
    }

    protected final class LoadMoreListener implements AbsListView.OnScrollListener {
        /**
         * Set when the top row is in view while the notification shows, and cleared once scrolling
         * stops.
         */
        private boolean mPendingNotificationClearing;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // The clear waits until scrolling has stopped, so the notification is not removed
            // during a fling.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mPendingNotificationClearing){
                clearNotification();
                mPendingNotificationClearing = false;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (firstVisibleItem == 0 && mNotification.isVisible()){
                mPendingNotificationClearing = true;
            }

            // Lists with zero or one item never request more; e.g. first 10 plus visible 5 equals
            // total 15, so LOAD_MORE is requested if the model can load more.
            if (totalItemCount > 1) {
                if(firstVisibleItem+visibleItemCount == totalItemCount && mFeedModel.canLoadMore()){
                    onTimeLineEvent(SocialFeedBaseFragment.TimeLineEvent.LOAD_MORE, null);
                }
            }
        }
    }

    public final class TimelineScrollListener implements AbsListView.OnScrollListener{
        /**
         * Listeners are called in the order they were added.
         */
        private ArrayList<AbsListView.OnScrollListener> mScrollListenerList = new ArrayList<>();

        public TimelineScrollListener(AbsListView.OnScrollListener firstOnScrollListener){
            mScrollListenerList.add(firstOnScrollListener);
        }
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            for(AbsListView.OnScrollListener onScrollListener : mScrollListenerList){
                onScrollListener.onScrollStateChanged(absListView, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            for(AbsListView.OnScrollListener onScrollListener : mScrollListenerList){
                onScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
        /**
         * Duplicates are not checked, so adding the same listener twice makes it receive each
         * event twice.
         */
        public void addScrollListener(AbsListView.OnScrollListener onScrollListener){
            this.mScrollListenerList.add(onScrollListener);
        }
    }
}

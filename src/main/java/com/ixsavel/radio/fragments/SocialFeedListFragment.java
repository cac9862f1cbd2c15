/*
 * Shows a channel's social feed as a list with a program header above it, and handles song votes,
 * editorial likes and sharing for the feed's items. Full loads happen on resume or reload. Older
 * items come from the scroll listener's load-more, and single newer posts arrive as timeline
 * events. mHasPendingRequest stops a full load and an older-items load from running at the same
 * time. Votes and likes first store their target and the clicked view in fields. When no client id
 * is stored, the device is registered first, and the registration callback then sends the stored
 * request.
 */
package com.ixsavel.radio.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.adapters.SocialFeedAdapter;
import com.ixsavel.radio.dto.Ad;
import com.ixsavel.radio.dto.ArtistContent;
import com.ixsavel.radio.dto.Client;
import com.ixsavel.radio.dto.Editorial;
import com.ixsavel.radio.dto.LiveProgram;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.dto.SocialContent;
import com.ixsavel.radio.exceptions.ServiceException;
import com.ixsavel.radio.helpers.DeviceHelper;
import com.ixsavel.radio.helpers.MtgImageLoader;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;
import com.ixsavel.radio.helpers.SocialClickListener;
import com.ixsavel.radio.interfaces.ShareClickListener;
import com.ixsavel.radio.model.StreamModel;
import com.ixsavel.radio.services.StreamControlStationsServiceImpl;
import com.ixsavel.radio.views.TimelineListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class SocialFeedListFragment extends SocialFeedBaseFragment {

    private static final String TAG = "SocialFeedListFragment";

    /**
     * Built in onCreate on the inherited mFeedModel, so data changes made through mFeedModel are
     * what the list shows.
     */
    private SocialFeedAdapter mSocialFeedListAdapter;
    @BindView(R.id.socialfeed_listview) TimelineListView mListView;
    private View mContentView;
    private SharedPreferenceHelper preferencesHelper;
    private StreamControlStationsServiceImpl stationService;
    /**
     * The vote, like and registration callbacks read these fields when they run. Each new click
     * overwrites them, so the callbacks act on the most recent click.
     */
    private ArtistContent mArtistContent;
    private Editorial mEditorial;
    private View mUiView;
    private String mVoteDirection;
    private int mFeedPosition;
    private int mLastPostPosition;
    private int mViewId;
    private boolean mLike;
    /**
     * Set while a full load or an older-items load is in flight. RELOAD, LOAD_MORE and onResume
     * check it so the same request is not sent twice.
     */
    private boolean mHasPendingRequest = false;
    private View mProgramHeaderView;
    private StreamModel mStreamModel;
    /**
     * Set when no oldest post date exists. The next older-items response then replaces the whole
     * feed instead of appending to it.
     */
    private boolean refreshAllItems = false;
    /**
     * Set by a RELOAD event so the reload response jumps back to the first row and clears the
     * new-post notification.
     */
    private boolean shouldScrollToTop = false;
    @BindView(R.id.socialfeed_programheader_now_playing) SimpleDraweeView programHeaderNowPlaying;
    @BindView(R.id.socialfeed_programheader_gradient_overlay) ImageView programHeaderOverlay;

    /**
     * Turns the adapter's button callbacks into requests: vote up or down becomes the "up" or
     * "down" direction, and like or dislike becomes true or false.
     */
    private ShareClickListener socialSharingListener = new ShareClickListener() {
        @Override
        public void onShareButtonClick(String shareMsg, String shareUrl) {
            launchShareIntent(shareMsg, shareUrl);
        }

        @Override
        public void onVoteUpClick(ArtistContent artistContent, View uiView, int viewId, int position) {
            voteByDirection(artistContent, "up", uiView, viewId, position);
        }

        @Override
        public void onVoteDownClick(ArtistContent artistContent, View uiView, int viewId, int position) {
            voteByDirection(artistContent, "down", uiView, viewId, position);
        }

        @Override
        public void onLikeClick(Editorial editorial, View uiView, int viewId, int position) {
            voteEditorial(editorial, true, uiView, viewId, position);
        }

        @Override
        public void onDislikeClick(Editorial editorial, View uiView, int viewId, int position) {
            voteEditorial(editorial, false, uiView, viewId, position);
        }
    };

    /**
     * Sends nothing when the editorial's like string already matches; for example, a like click
     * when getLike() returns "true" is ignored. Otherwise it stores the click context and either
     * sends the request or registers the client first.
     */
    private void voteEditorial(Editorial editorial, boolean like, View uiView, int viewId, int position) {
        if (!editorial.getLike().equals(String.valueOf(like))) {
            mEditorial = editorial;
            mLike = like;
            mUiView = uiView;
            mViewId = viewId;
            mFeedPosition = position;

            if (preferencesHelper.hasValidClient()) {
                registerLikeOnTheServer();
            } else {
                registerDeviceForClient();
            }
        }
    }

    /**
     * Compares the current vote string with the direction, so pressing "up" on a song already
     * voted "up" does nothing.
     */
    private void voteByDirection(ArtistContent artistContent, String direction, View uiView, int viewId, int position) {
        if (!artistContent.getVote().equals(direction)) {
            mArtistContent = artistContent;
            mVoteDirection = direction;
            mUiView = uiView;
            mViewId = viewId;
            mFeedPosition = position;

            if (preferencesHelper.hasValidClient()) {
                registerVoteOnTheServer();
            } else {
                registerDeviceForClient();
            }
        }
    }

    /**
     * Reads the device's ANDROID_ID and registers it as a client. mRegisterClientSuccess stores
     * the returned id and sends the pending vote or like, while onErrorListener unchecks the
     * clicked button. A ServiceException thrown while sending is only printed, and no callback
     * runs.
     */
    private void registerDeviceForClient() {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(MtgRadioApplication.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            stationService.registerClient(androidId, mRegisterClientSuccess, onErrorListener, TAG);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends mArtistContent's song id with mVoteDirection for the current channel. It relies on
     * voteByDirection or mRegisterClientSuccess having set those fields.
     */
    private void registerVoteOnTheServer() {
        try {
            Log.d(TAG, "Vote song");
            stationService.voteSong(String.valueOf(mArtistContent.getSongId()), preferencesHelper.getClientId(),
                    mVoteDirection, mFeedModel.getChannelId(), onVoteSuccess, onErrorListener, TAG);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * mLike picks the like or the dislike endpoint. Both share onLikeSuccess and
     * onLikeErrorListener, which read mEditorial and mLike when the reply arrives.
     */
    private void registerLikeOnTheServer() {
        try {
            if (mLike) {
                Log.d(TAG, "Like song");
                stationService.likeEditorial(String.valueOf(mEditorial.getId()), preferencesHelper.getClientId(),
                        mFeedModel.getChannelId(), onLikeSuccess, onLikeErrorListener, TAG);
            } else {
                Log.d(TAG, "Dislike song");
                stationService.dislikeEditorial(String.valueOf(mEditorial.getId()), preferencesHelper.getClientId(),
                        mFeedModel.getChannelId(), onLikeSuccess, onLikeErrorListener, TAG);
            }
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns ads off while a social popup is shown and back on when it closes.
     */
    SocialClickListener onSocialPopupVisibilityListener = new SocialClickListener(new SocialClickListener.OnSocialPopupVisibilityListener() {
        @Override
        public void onSocialPopupVisiblityChanged(boolean isShown) {
            setDisplayAds(!isShown);
        }
    });

    /**
     * The station id and name travel in the arguments bundle under "key_station_id" and
     * "key_station_name", so they survive the fragment being recreated.
     */
    public static SocialFeedListFragment newInstance(Long stationId, String stationName) {
        Bundle args = new Bundle();
        args.putLong("key_station_id", stationId);
        args.putString("key_station_name", stationName);

        SocialFeedListFragment fragment = new SocialFeedListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesHelper = new SharedPreferenceHelper(getActivity());
        stationService = MtgRadioApplication.getApplication().getStationService();
        // Registered with the application context here and unregistered in onDestroy, so the ad
        // timer can start at any time during the fragment's lifetime.
        LocalBroadcastManager.getInstance(MtgRadioApplication.getAppContext())
                .registerReceiver(onStartAdTimer, new IntentFilter("on_start_ad_timer"));
        mSocialFeedListAdapter = new SocialFeedAdapter(getActivity(), mFeedModel, onSocialPopupVisibilityListener, socialSharingListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = container.getContext();
        // The header is inflated on every call, but it is filled only when the current playable
        // item is a RadioStation. For any other item it is still added to the list with its layout
        // defaults.
        mContentView = inflater.inflate(R.layout.socialfeed_list_layout, null);
        ButterKnife.bind(this, mContentView);
        mProgramHeaderView = inflater.inflate(R.layout.socialfeed_list_program_header, null);
        mStreamModel = MtgRadioApplication.getApplication().getStreamModel();

        if (mContentView != null && mProgramHeaderView != null && mStreamModel.hasPlayableItems() && (mStreamModel.getCurrentPlayableItem() instanceof RadioStation)) {
            buildProgramHeaderView(context);
        }

        return mContentView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        // The header is added before setAdapter, because on older Android releases ListView does
        // not accept a header added after an adapter is set.
        if (mProgramHeaderView != null) {
            mListView.addHeaderView(mProgramHeaderView);
        }

        mListView.setAdapter(mSocialFeedListAdapter);
        // The scroll listener's LoadMoreListener turns reaching the end of the list into timeline
        // events handled in onTimeLineEvent.
        TimelineScrollListener scrollListener = new TimelineScrollListener(new LoadMoreListener());
        mListView.setOnScrollListener(scrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getTitle());

        // A feed is loaded only when none is shown yet and none is in flight, so returning to the
        // screen keeps the items already loaded.
        if (mFeedModel.isEmpty() && !mHasPendingRequest) {
            updateSocialFeed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows a share chooser with e-mail as default and tailored intents for social and messaging apps.
     */
    public void launchShareIntent(String shareMsg, String shareAppUrl) {
        // The e-mail intent is the chooser's main target. Matching text-sharing apps are added as
        // extra labeled intents, each with the text format it is given below.
        Resources resources = getResources();
        Intent emailIntent = new Intent();
        emailIntent.setAction(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareAppUrl));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, shareMsg);
        emailIntent.setType("message/rfc822");
        final Intent waIntent = new Intent(android.content.Intent.ACTION_SEND);
        waIntent.setType("text/plain");
        PackageManager pm = getActivity().getPackageManager();
        Intent openInChooser = Intent.createChooser(emailIntent,
                MtgRadioApplication.getAppContext().getResources().getString(R.string.social_share_intent_title));

        // Lists every activity that accepts plain-text sends. Matches are found by substring tests
        // on package names.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(waIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            if (packageName.contains("android.email")) {
                // This only gives the e-mail intent an explicit package. It does not add an extra
                // entry to the list.
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook")
                    || packageName.contains("weibo") || packageName.contains("mms")
                    || packageName.contains("android.gm")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");

                if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms")
                        || packageName.contains("weibo")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareMsg + " " + shareAppUrl);
                } else if (packageName.contains("android.gm")) {
                    // This match gets the e-mail style instead: an HTML-parsed URL as the text,
                    // the message as the subject, and the rfc822 type.
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareAppUrl));
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareMsg);
                    intent.setType("message/rfc822");
                }

                // The app's own label and icon are used so the extra entry looks like a normal
                // chooser row.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // Convert intentList to array
        LabeledIntent[] newIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, newIntents);

        startActivity(openInChooser);
    }

    /**
     * Returns true when the ad's own channel is the feed's channel. Otherwise it returns true if
     * any of its ad sites has that channel, stopping at the first match. An ad with no match and
     * no sites gives false.
     */
    private boolean isForCurrentChannel(Ad currAd) {
        boolean result = currAd.getChannelId() == mFeedModel.getChannelId();
        if (!result) {
            for (Ad.AdSites adSite : currAd.getAdSitesList()) {
                result = adSite.getChannelId() == mFeedModel.getChannelId();
                if (result) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Update social feed.
     */
    private void updateSocialFeed() {
        Log.d(TAG, "Update social feed");
        // The list is hidden and a progress state is shown until one of the two listeners below
        // clears mHasPendingRequest.
        mHasPendingRequest = true;
        mListView.setVisibility(View.GONE);
        setFeedbackState(MtgFragment.FeedbackState.PROGRESS, R.string.loading_dot_dot_dot);
        final Response.Listener<List<SocialContent>> socialStreamListener = new Response.Listener<List<SocialContent>>() {
            @Override
            public void onResponse(List<SocialContent> socialStream) {
                // An empty response, or one that arrives after the fragment has left its activity,
                // takes the no-data branch. The feed is still set to the returned list in that
                // case.
                if (getActivity() != null && socialStream.size() > 0) {
                    // The header is removed, refilled and added again so a reload shows the
                    // program that is on air now.
                    mListView.removeHeaderView(mProgramHeaderView);

                    if (mContentView != null && mProgramHeaderView != null && mStreamModel.hasPlayableItems() && (mStreamModel.getCurrentPlayableItem() instanceof RadioStation)) {

                        buildProgramHeaderView(getActivity());
                    }

                    mListView.addHeaderView(mProgramHeaderView);
                    mFeedModel.setData(socialStream);
                    if (mListView != null) {
                        mListView.setVisibility(View.VISIBLE);
                        // Only reloads started by a RELOAD event jump back to row 0 and clear the
                        // new-post notification.
                        if (shouldScrollToTop) {
                            clearNotification();
                            mListView.setSelection(0);
                        }
                    }

                    setFeedbackState(MtgFragment.FeedbackState.NONE);
                } else {
                    mFeedModel.setData(socialStream);
                    setFeedbackState(MtgFragment.FeedbackState.NO_DATA, MtgRadioApplication.getAppContext().getResources().getString(R.string.error_empty_content_error));
                }

                mHasPendingRequest = false;
            }
        };

        final Response.ErrorListener getSocialClientErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Occurred: " + error);
                setFeedbackState(MtgFragment.FeedbackState.ERROR, error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The retry button reloads only when the adapter has no items, so a tap
                        // cannot replace a feed that is already shown.
                        if (mSocialFeedListAdapter == null || mSocialFeedListAdapter.isEmpty()) {
                            updateSocialFeed();
                        }
                    }
                });

                mHasPendingRequest = false;
            }
        };

        StreamControlStationsServiceImpl stationService = MtgRadioApplication.getApplication().getStationService();

        try {
            String language = MtgRadioApplication.getAppContext().getResources().getConfiguration().locale.getLanguage();

            // Both date bounds are null here, which requests the latest posts rather than a time
            // window.
            stationService.getSocialStreamFromChannel(MtgRadioApplication.getApplication(),
                    preferencesHelper.getClientId(), mFeedModel.getChannelId(),
                    "lugnafavoriter", language,
                    null, null, socialStreamListener,
                    getSocialClientErrorListener, TAG);
        } catch (ServiceException socialStreamServiceException) {
            socialStreamServiceException.printStackTrace();
            // A request that cannot even be sent is passed to the same error listener, which shows
            // the retry state and clears mHasPendingRequest.
            getSocialClientErrorListener.onErrorResponse(new VolleyError(socialStreamServiceException));
        }
    }

    @Override
    public void onTimeLineEvent(TimeLineEvent timeLineEvent, SocialContent postId) {
        Log.d(TAG, "Event " + timeLineEvent.name());

        // RELOAD and LOAD_MORE are dropped while another load is in flight. LOAD_NEW and
        // notification clicks are always handled.
        switch (timeLineEvent) {
            case RELOAD: {
                if (!mHasPendingRequest) {
                    shouldScrollToTop = true;
                    updateSocialFeed();
                }
            }
            break;

            case LOAD_NEW: {
                onLoadNewer(postId);
            }
            break;

            case LOAD_MORE: {
                if (!mHasPendingRequest) {
                    onLoadOlder();
                }
            }
            break;

            case ON_NOTIFICATION_CLICK: {
                // The scroll to the first row is posted to the list's queue so it runs after
                // pending layout. The notification is then cleared 200 ms later, after the scroll
                // and fade-in have started.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setSelection(0);
                        mListView.startAnimation(AnimationUtils.loadAnimation(MtgRadioApplication.getAppContext(), android.R.anim.fade_in));
                    }
                });

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearNotification();
                    }
                }, 200);
            }
            break;
        }
    }

    /**
     * Stores the new client id, then sends the vote if an artist content is stored, or otherwise
     * the like if an editorial is stored.
     */
    private final Response.Listener<Client> mRegisterClientSuccess = new Response.Listener<Client>() {
        @Override
        public void onResponse(Client client) {
            Log.d(TAG, "Client received successfully with id " + client.getId() + " " + client.getName());
            preferencesHelper.setClientId(client.getId());
            if (mArtistContent != null) {
                registerVoteOnTheServer();
            } else if (mEditorial !=null) {
                registerLikeOnTheServer();
            }
        }
    };

    private final Response.Listener<JSONObject> onVoteSuccess = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            Log.d(TAG, "Vote sent successfully");
            Resources resources = MtgRadioApplication.getAppContext().getResources();
            Toast.makeText(MtgRadioApplication.getAppContext(), resources.getString(R.string.vote_success_toast),
                    Toast.LENGTH_SHORT).show();

            // The vote is written to the item only after the server accepts it, so a failed vote
            // keeps the old value and the next click is not skipped.
            mArtistContent.setVote(mVoteDirection);
        }
    };

    /**
     * Shared by client registration and song votes. On either failure it unchecks the radio button
     * with id mViewId inside the stored item view.
     */
    private final Response.ErrorListener onErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            String message = MtgRadioApplication.getAppContext().getResources().getString(R.string.vote_failed_toast);
            Toast.makeText(MtgRadioApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();

            final RadioButton radioButton = (RadioButton) mUiView.findViewById(mViewId);
            radioButton.setChecked(false);
        }
    };

    private final Response.Listener<JSONObject> onLikeSuccess = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            Log.d(TAG, "Like/dislike sent successfully");
            Resources resources = MtgRadioApplication.getAppContext().getResources();
            Toast.makeText(MtgRadioApplication.getAppContext(), resources.getString(R.string.vote_success_toast),
                    Toast.LENGTH_SHORT).show();

            // Stores "true" or "false" to match the string form that voteEditorial compares
            // against.
            mEditorial.setLikes(String.valueOf(mLike));

            final RadioButton radioButton = (RadioButton) mUiView.findViewById(mViewId);
            radioButton.setChecked(true);
        }
    };

    private final Response.ErrorListener onLikeErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            String message = MtgRadioApplication.getAppContext().getResources().getString(R.string.vote_failed_toast);
            Toast.makeText(MtgRadioApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();

            final RadioButton radioButton = (RadioButton) mUiView.findViewById(mViewId);
            radioButton.setChecked(false);
        }
    };

    private BroadcastReceiver onStartAdTimer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts the ad timer for this feed's channel. The "FROM_BACKGROUND" flag is false
            // when the broadcast does not carry it.
            startAdTimer(mFeedModel.getChannelId(), intent.getBooleanExtra("FROM_BACKGROUND", false));
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(MtgRadioApplication.getAppContext()).unregisterReceiver(onStartAdTimer);
    }

    private void onLoadNewer(final SocialContent newPostId) {
        Log.d("TAG", "On load newer");

        // A new post is ignored when the fragment is not attached or the post is null. The
        // notification appears only when addFirst reports that the post was added, after a 50 ms
        // delay.
        if (isAdded() && newPostId != null) {

            if (mFeedModel.addFirst(newPostId)) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNotification(newPostId);
                    }
                }, 50);
            }
        }
    }

    private void onLoadOlder() {
        Log.d(TAG, "onLoadOlder");
        // The flag is set before the canLoadMore check, so every branch below has to clear it,
        // including the ignored branch and the send failure.
        mHasPendingRequest = true;

        if (mFeedModel.canLoadMore()) {
            Log.d(TAG, "onLoadOlder: loading older items");
            final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            final Response.Listener<List<SocialContent>> onContentLoadedListener = new Response.Listener<List<SocialContent>>() {
                @Override
                public void onResponse(List<SocialContent> list) {
                    Log.d(TAG, "onLoadOlder: Success - loaded " + list.size() + " more items");

                    // For a full refresh, the position of the previous last row is saved before
                    // the data is replaced. If the new list still reaches that index, the list
                    // scrolls there; for example, 10 old rows give index 9, which is restored only
                    // when 10 or more rows arrive.
                    if (refreshAllItems) {
                        mLastPostPosition = mFeedModel.getCount() - 1;
                        mFeedModel.setData(list);

                        if (mLastPostPosition < list.size()) {
                            mListView.setSelection(mLastPostPosition);
                        }
                    } else {
                        mFeedModel.addLast(list);
                    }

                    refreshAllItems = false;
                    mHasPendingRequest = false;
                }
            };

            final Response.ErrorListener onErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mHasPendingRequest = false;
                }
            };


            Date oldestPostDate = mFeedModel.getOldestPostDate();
            Log.d(TAG, "Oldest date " + oldestPostDate);

            // Without an oldest post, the current time is used as the anchor and the response
            // replaces the whole feed.
            if (oldestPostDate == null) {
                oldestPostDate = Calendar.getInstance().getTime();
                refreshAllItems = true;
            }

            final StreamControlStationsServiceImpl stationService = MtgRadioApplication.getApplication().getStationService();
            // The window is the hour before the oldest post, ending one second before it. An
            // oldest post at 12:00:00 asks for 11:00:00 to 11:59:59 UTC, which keeps the oldest
            // post itself out of the result.
            calendar.setTime(oldestPostDate);
            calendar.add(Calendar.HOUR_OF_DAY, -1);
            final Date fromDate = calendar.getTime();
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            calendar.add(Calendar.SECOND, -1);
            final Date toDate = calendar.getTime();

            try {
                String language = MtgRadioApplication.getAppContext().getResources().getConfiguration().locale.getLanguage();
                stationService.getSocialStreamFromChannel(MtgRadioApplication.getApplication(),
                        preferencesHelper.getClientId(), mFeedModel.getChannelId(),
                        "lugnafavoriter", language,
                        fromDate, toDate, onContentLoadedListener, onErrorListener, TAG);

            } catch (ServiceException socialStreamServiceException) {
                socialStreamServiceException.printStackTrace();
                mHasPendingRequest = false;
            }
        } else {
            mHasPendingRequest = false;
            Log.d(TAG, "onLoadOlder: Ignored");

        }
    }

    /***
     * Fills the program header with the current program of the playing station.
     */
    private void buildProgramHeaderView(Context context) {
        SimpleDraweeView programHeaderLogoView = (SimpleDraweeView) mProgramHeaderView.findViewById(R.id.socialfeed_programheader_stationlogo);
        TextView programName = (TextView) mProgramHeaderView.findViewById(R.id.socialfeed_programheader_program_name);
        TextView programTime = (TextView) mProgramHeaderView.findViewById(R.id.socialfeed_programheader_airtime);
        TextView sponsorText = (TextView) mProgramHeaderView.findViewById(R.id.socialfeed_programheader_sponsored_text);
        TextView sponsoredBy = (TextView) mProgramHeaderView.findViewById(R.id.socialfeed_programheader_sponsoredby);
        ProgressBar airProgress = (ProgressBar) mProgramHeaderView.findViewById(R.id.socialfeed_programheader_progressbar);

        // Needs the current playable item to be a RadioStation. Both callers check this before
        // calling.
        RadioStation station = (RadioStation) mStreamModel.getCurrentPlayableItem();
        LiveProgram currentLiveProgram = station.getCurrentProgram();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        Date startTime = currentLiveProgram.getStartTime();
        Date endTime = currentLiveProgram.getEndTime();
        // When start and end show the same hour and minute, the air time text is empty. Otherwise
        // it reads like "10:00-11:00".
        String airTimeString = startTime.getHours() == endTime.getHours()
                && startTime.getMinutes() == endTime.getMinutes() ? "" :
                sdf.format(startTime) + "-" + sdf.format(endTime);
        programTime.setText(airTimeString);
        programName.setText(currentLiveProgram.getProgramName());
        if (!TextUtils.isEmpty(currentLiveProgram.getSponsoredBy())) {
            sponsorText.setText(currentLiveProgram.getSponsoredBy());
            sponsorText.setVisibility(View.VISIBLE);
            sponsoredBy.setVisibility(View.VISIBLE);
        } else {
            sponsorText.setVisibility(View.GONE);
            sponsoredBy.setVisibility(View.GONE);
        }

        int logoWidth = context.getResources().getDimensionPixelSize(R.dimen.stationslist_imageview_station_width);
        int logoHeight = context.getResources().getDimensionPixelSize(R.dimen.stationslist_imageview_station_height);
        int deviceWidth = DeviceHelper.getDeviceWidth(context);
        int defaultImageHeight = context.getResources().getDimensionPixelSize(R.dimen.program_image_height);

        String logoUrl = MtgImageLoader.getCompleteImageUrl(station.getLogoPadding(),
                logoHeight, logoWidth);

        String programImageUrl = MtgImageLoader.getCompleteImageUrl(currentLiveProgram.getListProgramLogo(),
                defaultImageHeight, deviceWidth);

        Date currentTime = new Date();
        int progress;
        // The progress is the share of the program's time already passed, in percent. For a
        // 10:00-11:00 program at 10:15 it is 15/60 = 0.25, shown as 25. At or after the end it is
        // 100, and with missing or reversed times it is 0.
        if (startTime != null && endTime != null && !startTime.after(endTime)) {

            if (currentTime.after(endTime) || currentTime.equals(endTime)) {
                progress = 100;

            } else {
                long start = startTime.getTime();
                long end = endTime.getTime();
                long runningTime = currentTime.getTime() - start;

                float progressPercentage = (float) runningTime / (end - start);
                progress = (int) (progressPercentage * 100);
            }
        } else {
            progress = 0;
        }

        airProgress.setProgress(progress);
        // With an empty program image URL the fallback drawable is shown instead.
        if (programImageUrl.isEmpty()) {
            programHeaderNowPlaying.setImageResource(R.drawable.img_fallback_live_overview_cell);
        } else {
            programHeaderNowPlaying.setImageURI(programImageUrl);
        }
        programHeaderLogoView.setImageURI(logoUrl);
        // A "#" is put in front of each skin value, so a top color "FF0000" is parsed as
        // "#FF0000". The gradient runs from the top-left to the bottom-right corner of the header
        // overlay.
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{
                        Color.parseColor("#" + station.getStationSkin().getGradientTopColor()),
                        Color.parseColor("#" + station.getStationSkin().getGradientBottomColor())
                });
        programHeaderOverlay.setImageDrawable(gradientDrawable);
    }
}

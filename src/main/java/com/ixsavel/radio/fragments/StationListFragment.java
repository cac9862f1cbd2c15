/*
 * Shows the live radio stations as a sticky-header list with favourites grouped first, starts live
 * playback for a tapped station and opens its social feed. A timer posts requestData to the main
 * thread every minute; each response replaces `stations`, keeping the stream model's item for the
 * playing station, and reorderStationsList then builds the favourites-first list the adapter
 * shows. mCurrentlyPlayingChannelId together with the stream model's LIVE mode decides whether a
 * tap starts a new stream. Stream broadcasts arrive in onStreamUpdate, which swaps the playing
 * station's row for the model's item. Deep-link arguments make the first successful load play the
 * requested channel.
 */
package com.ixsavel.radio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.FavouritesSelectionActivity;
import com.ixsavel.radio.adapters.StationsListAdapter;
import com.ixsavel.radio.analytics.AnalyticsManager;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.dto.SongItem;
import com.ixsavel.radio.dto.StationListType;
import com.ixsavel.radio.enums.PlayerMode;
import com.ixsavel.radio.exceptions.ServiceException;
import com.ixsavel.radio.helpers.DataHolder;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;
import com.ixsavel.radio.model.StreamModel;
import com.ixsavel.radio.model.User;
import com.ixsavel.radio.receivers.StreamUpdateReceiver;
import com.ixsavel.radio.services.StreamControlStationsServiceImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StationListFragment extends MtgFragment implements StreamUpdateReceiver.OnStreamUpdateListener {

    private final static String TAG = "StationListFragment";
    /**
     * Request code for the favourites selection screen; onActivityResult only reacts to results
     * carrying it.
     */
    private final static int FAVOURITES_MODIFICATION_RESULT = 5;

    /**
     * Registered in onResume and unregistered in onDestroy; it calls back onStreamUpdate on this
     * fragment.
     */
    private StreamUpdateReceiver mStreamUpdateReceiver = new StreamUpdateReceiver(this);

    @BindView(R.id.listView)
    StickyListHeadersListView mListView;
    private StationsListAdapter mStationListAdapter;
    private SharedPreferenceHelper mPreferencesHelper;
    /**
     * Id of the live station this fragment treats as playing, -1 for none; isChannelPlaying also
     * requires the model to be in LIVE mode.
     */
    private long mCurrentlyPlayingChannelId;

    /**
     * Favourite channel ids in the user's chosen order; the index of each id sets its place in the
     * favourites section.
     */
    private ArrayList<Long> favouriteStationsIds = new ArrayList<>();
    /**
     * Last downloaded stations in server order, after filterCurrentChannelInfo.
     */
    private ArrayList<RadioStation> stations = new ArrayList<>();
    /**
     * Favourites-first list given to the adapter and handed to the favourites screen through
     * DataHolder.
     */
    private ArrayList<RadioStation> reorderedStations = new ArrayList<>();

    private AnalyticsManager analyticsManager;
    private FragmentManager mFragmentManager;
    /**
     * Cleared after the first successful load so later refreshes do not replay the deep-linked
     * channel.
     */
    private boolean mDeepLinking = false;
    private long mChannelId;

    private Timer refreshProgramTimer;

    /**
     * The arguments are read back in onCreate, where a missing channel id falls back to -1.
     */
    public static StationListFragment newInstance(boolean deepLinking, long channel) {
        StationListFragment fragment = new StationListFragment();

        Bundle args = new Bundle();
        args.putBoolean("deep_linking", deepLinking);
        args.putLong("channel_id", channel);
        fragment.setArguments(args);

        return fragment;
    }

    public interface AddFavouriteListener {
        void onAddFavoritesButtonClicked();
    }

    /**
     * Stores the current favourites-first list under "stations" before launching the selection
     * screen; its result returns to onActivityResult.
     */
    AddFavouriteListener mFavouriteListener = new AddFavouriteListener() {
        @Override
        public void onAddFavoritesButtonClicked() {
            Intent favouritesIntent = new Intent(MtgRadioApplication.getAppContext(), FavouritesSelectionActivity.class);
            DataHolder.getInstance().save("stations", reorderedStations);
            startActivityForResult(favouritesIntent, FAVOURITES_MODIFICATION_RESULT);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStationListAdapter = new StationsListAdapter(mFavouriteListener);
        mPreferencesHelper = new SharedPreferenceHelper(MtgRadioApplication.getAppContext());
        mFragmentManager = getFragmentManager();
        /** The currently playing channel is taken from the model only if the current stream is live */
        StreamModel streamModel = MtgRadioApplication.getApplication().getStreamModel();
        // With -1 no station counts as playing, so a tap on any station starts playback.
        mCurrentlyPlayingChannelId = streamModel.getCurrStreamType() == PlayerMode.LIVE ? streamModel.getCurrentPlayableItem().getId() : -1;
        mDeepLinking = getArguments().getBoolean("deep_linking", false);
        mChannelId = getArguments().getLong("channel_id", -1);
        // Seeds the favourites so the first reorder can group them before any selection screen
        // result.
        favouriteStationsIds = mPreferencesHelper.getFavouritesChannels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_stickylist_dark, null);

        ButterKnife.bind(this, result);

        analyticsManager = AnalyticsManager.getInstance(getContext());

        mListView.setAdapter(mStationListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int songPosition;
                // Positions below the header view count belong to list headers and are clamped to
                // the first station; with one header, position 3 maps to index 2 and position 0 to
                // index 0.
                if (position - mListView.getHeaderViewsCount() >= 0) {
                    songPosition = position - mListView.getHeaderViewsCount();
                } else {
                    songPosition = 0;
                }

                RadioStation radioStation = mStationListAdapter.getObjectList().get(songPosition);
                Long stationId = radioStation.getId();
                String stationName = mStationListAdapter.getObjectList().get(songPosition).getName();
                // A new stream and analytics start only when the tapped station is not already
                // playing live; either way the timeline opens.
                if (!isChannelPlaying(stationId)) {

                    User user = mPreferencesHelper.getUser();
                    // The three flags only report whether the user's age, gender and location are
                    // filled in.
                    analyticsManager.startStreamTracking("radio/fm",
                            "live", stationName, user.getAge() != 0,
                            !user.getGender().isEmpty(), !user.getLocation().isEmpty());

                    // Must be set before startPlayingSongs, which passes this id to the model as
                    // the current item.
                    mCurrentlyPlayingChannelId = stationId;
                    startPlayingSongs(mStationListAdapter.getObjectList(), songPosition, true);
                }

                mCurrentlyPlayingChannelId = stationId;
                goToTimeLine(stationId, stationName);
            }
        });

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FAVOURITES_MODIFICATION_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                // The selection screen saves its choice in preferences, so the ids are read again
                // from there.
                favouriteStationsIds = mPreferencesHelper.getFavouritesChannels();
                reorderStationsList();
                // We only update the model if it is playing a Live stream
                StreamModel streamModel = MtgRadioApplication.getApplication().getStreamModel();
                // Replacing the model's items keeps their order equal to the adapter's, which
                // updatePlayedStation relies on when it uses a model index as an adapter position.
                if (streamModel != null && streamModel.getCurrentPlayableItem() != null
                        && streamModel.getCurrStreamType() == PlayerMode.LIVE) {
                    streamModel.setPlayableItems(mStationListAdapter.getObjectList());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mStreamUpdateReceiver.doRegister(MtgRadioApplication.getAppContext());
        // The guard stops repeated resumes from creating more timers; the timer is only cancelled
        // in onDestroy.
        if (refreshProgramTimer == null) {
            refreshProgramTimer = new Timer();
            // The first run fires at once (delay 0), then every 60000 ms, that is each minute.
            refreshProgramTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the request is posted to the
                    // main looper where adapter and view changes are allowed.
                    new Handler(Looper.getMainLooper()).post(() -> requestData(""));
                }}, 0, 60000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void requestData(final String updatedTime) {

        // Progress is shown only while nothing is listed yet, so periodic refreshes update
        // silently; isAdded guards getString on a detached fragment.
        if (mStationListAdapter.isEmpty() && isAdded()) {
            setFeedbackState(FeedbackState.PROGRESS, getString(R.string.loading_dot_dot_dot));
        }
        StreamControlStationsServiceImpl service = MtgRadioApplication.getApplication().getStationService();

        try {
            service.getStations(new Response.Listener<List<RadioStation>>() {
                @Override
                public void onResponse(List<RadioStation> response) {
                    stations = filterCurrentChannelInfo(response);
                    // Default favourites from settings are merged in before reordering so they
                    // appear in the first grouped list.
                    if (mPreferencesHelper.shouldRequestFavourites()) {
                        addDefaultToFavouritesList();
                    }

                    reorderStationsList();
                    setFeedbackState(FeedbackState.NONE);

                    // Runs after the reorder so the adapter already holds the new list when
                    // playback starts.
                    if (mDeepLinking) {
                        mDeepLinking = false;
                        playNotificationChannel();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Error occurred: " + error);
                    // An error screen with a retry that repeats the same request appears only when
                    // no stations are shown; otherwise the old list stays.
                    if (mStationListAdapter.isEmpty() && isAdded()) {
                        setFeedbackState(FeedbackState.ERROR, error, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestData(updatedTime);
                            }
                        });
                    }
                }
            }, TAG, updatedTime, StationListType.LIVE);
        } catch (ServiceException e) {
            // A ServiceException is only printed; the feedback state is left as it was.
            e.printStackTrace();
        }
    }

    /**
     * Keeps the item of the currently playing station from the stream model instead of the
     * downloaded one
     */
    private ArrayList<RadioStation> filterCurrentChannelInfo(List<RadioStation> stations) {
        // Returns a list of the same size and order as the input, swapping in the stream model's
        // item for the playing station so its live data is not replaced by the download.
        ArrayList<RadioStation> result = new ArrayList<>();

        for (int i = 0; i < stations.size(); i++) {
            // The adapter's playing station is -1 when onStreamUpdate reported that nothing plays.
            if (mStationListAdapter.getPlayingStation() != -1 && isChannelPlaying(stations.get(i).getId())) {
                result.add(getCurrentPayableItemById(stations.get(i).getId()));
            } else {
                result.add(stations.get(i));
            }
        }

        return result;
    }

    /**
     * Searches the model's playable items by id and gives the match the same favourite flag and
     * header (0 favourite, 1 regular) that reorderStationsList would; returns null when no item
     * matches.
     */
    private RadioStation getCurrentPayableItemById(long id) {

        for (RadioStation station :
                (ArrayList<RadioStation>) (ArrayList) MtgRadioApplication.getApplication().getStreamModel().getPlayableItems()) {
            if (station.getId() == id) {
                station.markAsFavorite(favouriteStationsIds.contains(station.getId()));
                station.setHeaderId(favouriteStationsIds.contains(station.getId()) ? 0 : 1);
                return station;
            }
        }

        return null;
    }

    /**
     * Each station whose id is a favourite gets header 0 and goes first, sorted by its index in
     * favouriteStationsIds; the rest get header 1 and follow in server order. Example: favourites
     * [7, 3] and stations [3, 5, 7] give [7, 3, 5].
     */
    private void reorderStationsList() {
        List<RadioStation> regularStations = new ArrayList<>();
        reorderedStations = new ArrayList<>();

        for (RadioStation station : stations) {
            if (favouriteStationsIds.contains(station.getId())) {
                station.markAsFavorite(true);
                station.setHeaderId(0);
                reorderedStations.add(station);
            } else {
                station.markAsFavorite(false);
                station.setHeaderId(1);
                regularStations.add(station);
            }
        }

        // the favourites in the order they were chosen
        Collections.sort(reorderedStations, (first, second) -> favouriteStationsIds.indexOf(first.getId()) - favouriteStationsIds.indexOf(second.getId()));
        // The count is of saved ids, which may include channels absent from the current download.
        mStationListAdapter.setHasFavourites(!favouriteStationsIds.isEmpty(), favouriteStationsIds.size());

        reorderedStations.addAll(regularStations);
        mStationListAdapter.onResponse(reorderedStations);
    }

    /**
     * Finds mChannelId in the downloaded stations, the last match winning, and starts it only when
     * it is not already playing live; unlike a tap, an already playing channel opens no timeline.
     */
    public void playNotificationChannel() {
        String channelName = null;
        int position = -1;
        for (int i = 0; i < stations.size(); i++) {
            RadioStation radioStation = stations.get(i);
            if (mChannelId == radioStation.getId()) {
                channelName = radioStation.getName();
                position = i;
            }
        }
        if (channelName != null && position != -1) {
            if (!isChannelPlaying(mChannelId)) {
                mCurrentlyPlayingChannelId = mChannelId;
                User user = mPreferencesHelper.getUser();
                analyticsManager.startStreamTracking("radio/fm",
                        "live", channelName, user.getAge() != 0,
                        !user.getGender().isEmpty(), !user.getLocation().isEmpty());
                startPlayingSongs(mStationListAdapter.getObjectList(), position, true);
                goToTimeLine(mChannelId, channelName);
            }
        }
    }

    /**
     * Moves every default favourite present in the download to the front; as stations are visited
     * in server order, later ones end up first. Example: defaults {2, 4}, stations [2, 4] and
     * favourites [9] give [2, 9] then [4, 2, 9], which is saved.
     */
    private void addDefaultToFavouritesList() {
        ArrayList<Long> defaultFavourites = mPreferencesHelper.getSettings().getFavouriteChannels();
        for (int i = 0; i < stations.size(); i++) {
            RadioStation station = stations.get(i);
            if (defaultFavourites.contains(station.getId())) {
                // We put it at the beginning of the list
                favouriteStationsIds.remove(station.getId());
                favouriteStationsIds.add(0, station.getId());
            }
        }

        mPreferencesHelper.setFavouritesChannels(favouriteStationsIds);
    }

    /**
     * Sets the current item before the item list so the model plays the chosen station, then asks
     * the player in the slide-up container to play; with actOnSongEnded a row refresh is scheduled
     * for when the station's current song ends.
     */
    private void startPlayingSongs(List<RadioStation> songs, int currentSongPosition, boolean actOnSongEnded) {

        StreamModel streamModel = MtgRadioApplication.getApplication().getStreamModel();
        RadioPlayerFragment radioPlayerFragment = (RadioPlayerFragment) mFragmentManager.findFragmentById(R.id.main_sliding_up_fragment);
        streamModel.setCurrentItemId(mCurrentlyPlayingChannelId);
        streamModel.setPlayableItems(songs, PlayerMode.LIVE);
        radioPlayerFragment.playRadioStation();
        if (actOnSongEnded) {
            onSongEnded(songs.get(currentSongPosition), currentSongPosition);
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.title_listen);
    }

    /**
     * Adds the feed over the main container on the back stack so back returns to this list;
     * commitAllowingStateLoss lets it commit even after state has been saved.
     */
    private void goToTimeLine(long channelId, String channelName) {
        final FragmentManager fragmentManager = mFragmentManager;
        SocialFeedListFragment socialFeedListFragment = SocialFeedListFragment.newInstance(channelId, channelName);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.main_main_fragment, socialFeedListFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Delay is publish time plus run length in seconds minus now; a song published 100 s ago with
     * run length 180 gives 80000 ms. Any exception while reading the song data is printed and
     * nothing is scheduled.
     */
    private void onSongEnded(RadioStation station, final int position) {
        try {
            long delay = 0;
            Date publishDate = station.getCurrentSong().getPublishedAt();
            long songDuration = station.getCurrentSong().getRunLength();
            if (publishDate != null) {
                // Time left until the song ends
                delay = publishDate.getTime() + (songDuration * 1000) - System.currentTimeMillis();
                Handler songDurationHandler = new Handler();
                songDurationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the delay ran.
                        if (isAdded()) {
                            updateUIAfterSongEnded(position);
                        }
                    }
                }, delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the adapter's current item at that position, which a refresh may have replaced with a
     * newer song. songEndTime is created just after currentTime, so without a publish date the
     * check fails and nothing is cleared.
     */
    private void updateUIAfterSongEnded(int position) {
        Calendar currentTime = Calendar.getInstance();
        Calendar songEndTime = Calendar.getInstance();
        Date publishDate;

        SongItem currentSong = mStationListAdapter.getItem(position).getCurrentSong();
        if (currentSong.getPublishedAt() != null) {
            publishDate = currentSong.getPublishedAt();
            long duration = currentSong.getRunLength();
            songEndTime.setTime(publishDate);
            songEndTime.add(Calendar.SECOND, (int) duration);
        }

        // Only an ended song is cleared; a song that started since the delay was set keeps its
        // data.
        if (currentTime.after(songEndTime)) {
            RadioStation station = removeCurrentSongDataFromStation(position);
            List<RadioStation> items = mStationListAdapter.getObjectList();
            items.set(position, station);
            mStationListAdapter.onResponse(items);
        }
    }

    private RadioStation removeCurrentSongDataFromStation(int position) {
        RadioStation station = mStationListAdapter.getItem(position);
        // Changes the adapter's item in place, showing the program's list logo and blank artist
        // and title in place of the ended song.
        station.getCurrentProgram().setProgramLogo(station.getCurrentProgram().getListProgramLogo());
        station.getCurrentSong().setArtist("");
        station.getCurrentSong().setTitle("");
        return station;
    }

    private boolean isChannelPlaying(long channelId) {
        // A matching id alone is not enough; a non-live stream counts as nothing playing.
        return mCurrentlyPlayingChannelId == channelId
                && MtgRadioApplication.getApplication().getStreamModel().getCurrStreamType() == PlayerMode.LIVE;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the periodic refresh; the field is nulled so a later onResume would
        // create a new timer.
        if (refreshProgramTimer != null) {
            refreshProgramTimer.cancel();
        }
        refreshProgramTimer = null;
        mStreamUpdateReceiver.doUnregister(MtgRadioApplication.getAppContext());
        super.onDestroy();
    }

    @Override
    public void onStreamUpdate(StreamUpdateReceiver.StreamUpdate streamUpdate) {
        // Just act if the current stream is LIVE
        if (streamUpdate != null
                && MtgRadioApplication.getApplication().getStreamModel().getCurrStreamType() == PlayerMode.LIVE) {
            // -1 marks that nothing plays, which filterCurrentChannelInfo checks through the
            // adapter.
            long idPlayingStream = streamUpdate.isPlaying() ? streamUpdate.getStreamId() : -1;
            mStationListAdapter.setPlayingStation(idPlayingStream);
            updatePlayedStation(idPlayingStream);
        }
    }

    /**
     * Remove old item of the station in the stations list and add the same station but with updated data
     *
     * @param stationId station id
     */
    private void updatePlayedStation(long stationId) {
        // The model index is used as the adapter position, so this depends on both lists sharing
        // one order; only the first matching id is updated and an id of -1 matches nothing.
        ArrayList<RadioStation> stationList = (ArrayList<RadioStation>) (ArrayList) MtgRadioApplication.getApplication().getStreamModel().getPlayableItems();
        for (int i = 0; i < stationList.size(); i++) {
            if (stationList.get(i).getId() == stationId) {
                RadioStation station = stationList.get(i);
                station.markAsFavorite(favouriteStationsIds.contains(station.getId()));
                station.setHeaderId(favouriteStationsIds.contains(station.getId()) ? 0 : 1);
                mStationListAdapter.addItemToPosition(i, station);
                mCurrentlyPlayingChannelId = station.getId();
                break;
            }
        }
    }

    @Override
    public String getDrawerTag() {
        // Fixed tag for this screen's drawer entry.
        return "listen_fragment";
    }
}

/*
 * Shows the programme categories of a radio station, a podcast channel or a parent category, and
 * lets the user open them. A factory method packs the station id, scope, title and other options
 * into the arguments. onCreateView reads the scope and builds the header. onActivityCreated runs
 * after it, reads the other arguments, creates the adapter for that scope and starts the request
 * in populateAdapter. The response fills the adapter and reveals the grid for podcasts or the list
 * otherwise; a click opens a nested sub-category instance or an episode list, and a notification
 * launch opens the matching episode list directly.
 */
package com.ixsavel.radio.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.adapters.ProgrammesListAdapter;
import com.ixsavel.radio.analytics.AnalyticsManager;
import com.ixsavel.radio.dto.Category;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.dto.RadioStation.StationType;
import com.ixsavel.radio.dto.StationListType;
import com.ixsavel.radio.enums.PlayerMode;
import com.ixsavel.radio.exceptions.ServiceException;
import com.ixsavel.radio.model.StreamModel;
import com.ixsavel.radio.services.StreamControlStationsServiceImpl;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Contains the Programs list for a given RadioStationID
 */
public class ProgramsListFragment extends MtgFragment {
    private static final String TAG = "ProgramsListFragment";

    /**
     * Argument keys written by the factory methods and read in onCreateView and onActivityCreated.
     * A key missing from the arguments falls back to the default given at the read, or to 0, null
     * or false where no default is given.
     */
    private static final String KEY_RADIO_STATION_ID = "radio_station_id";
    private static final String KEY_SCOPE = "scope";
    private static final String KEY_TITLE_NAME = "title_name";
    private static final String KEY_CHANNEL_SELECTED = "channel_selected";
    private static final String KEY_CATEGORY_ID = "category_id";
    private static final String KEY_CATCHUP_ID = "catchup_id";
    private static final String KEY_SLUG = "slug";
    private static final String KEY_AUTO_PLAY = "auto_play";
    private static final String KEY_FROM_NOTIFICATION = "from_notification";
    private static final String KEY_STATION_TYPE = "station_type";

    private FragmentManager mFragmentManager;
    /**
     * Stays -1 when the arguments carry no station id, as with the sub-category factory, which
     * takes no station.
     */
    private long stationId = -1;
    /**
     * Read without a default, so it becomes 0 for instances built by the two newInstance
     * factories, which never set it; playCatchup compares it against category ids.
     */
    private long categoryId = -1;
    private long catchupId = -1;
    private String slug = "";
    /**
     * Set in onCreateView, before onActivityCreated hands it to the adapter. It decides which
     * request is made, whether the grid or the list is shown, and which scope new episode lists
     * get.
     */
    private Scope mScope;
    private boolean mAutoPlay = false;
    private String titleName;
    /**
     * onResume puts titleName in the activity title only when this is true; the podcast-only
     * factory sets it false.
     */
    private boolean channelSelected = false;

    private ProgrammesListAdapter mProgrammeListAdapter;
    @BindView(R.id.listView) StickyListHeadersListView mListView;
    @BindView(R.id.podcasts_grid) GridView mGridView;

    /**
     * Inflated in onCreateView but attached to the list only outside podcast scope for a LIVE
     * station, so the list's header count is 1 in that case and 0 otherwise.
     */
    private View mHeaderView;
    private boolean mFromNotification;
    private AnalyticsManager analyticsManager;

    /**
     * Chooses the request and the layout. RADIOSTATION and PODCAST both fetch a station's
     * categories, and SUBCATEGORY fetches a category's children; only PODCAST uses the grid.
     */
    public enum Scope {
        RADIOSTATION,
        PODCAST,
        SUBCATEGORY
    }

    /**
     * Shared by the list and the grid. Each click adds a new fragment on top of this one in the
     * main container and pushes the transaction on the back stack, so Back returns here.
     */
    private AdapterView.OnItemClickListener mOnProgrammeClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FragmentTransaction trans = mFragmentManager.beginTransaction();

            // List positions include the header rows, so these are subtracted to get the adapter
            // index; with the live header attached, a click at position 3 maps to item 2. The grid
            // never gets the header, but the list's header count is subtracted there too.
            final int mappedPosition = position - mListView.getHeaderViewsCount();
            Fragment newFragment = null;
            // A category with children opens another instance of this fragment in SUBCATEGORY
            // scope, keyed by the child's id and slug, with no catch-up id and no notification
            // flow.
            if (mProgrammeListAdapter.getItem(mappedPosition).getNbrOfChildren() > 0) {
                newFragment = newCategoryInstance(mProgrammeListAdapter.getItem(mappedPosition)
                        .getId(), mProgrammeListAdapter.getItem(mappedPosition).getSlug(), -1, mProgrammeListAdapter.getItem(mappedPosition)
                        .getTitle(), false);
                trans.add(R.id.main_main_fragment, newFragment, "program_fragment");
            } else {
                Category category = mProgrammeListAdapter.getItem(mappedPosition);
                // The chosen category carries the station title into the episode list.
                category.setStationName(titleName);
                newFragment = EpisodeListFragment.newInstance(mScope, category);
                trans.add(R.id.main_main_fragment, newFragment, "episodes_fragment");
            }

            trans.addToBackStack(null);
            trans.commit();
        }
    };

    /**
     * Podcast entry point: the scope is PODCAST, the title is fixed, and channelSelected is false,
     * so onResume leaves the activity title alone.
     */
    @NonNull
    public static ProgramsListFragment newInstance(long radioStationId, StationType streamType) {
        ProgramsListFragment newInstance = new ProgramsListFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_RADIO_STATION_ID, radioStationId);
        args.putSerializable(KEY_SCOPE, Scope.PODCAST);
        args.putString(KEY_TITLE_NAME, "Podcasts");
        args.putSerializable(KEY_STATION_TYPE, streamType);
        args.putBoolean(KEY_CHANNEL_SELECTED, false);
        newInstance.setArguments(args);
        return newInstance;
    }

    /**
     * Station entry point: RADIOSTATION scope under the given title, which onResume shows as the
     * activity title.
     */
    @NonNull
    public static ProgramsListFragment newInstance(long radioStationId, String titleName, StationType streamType) {
        ProgramsListFragment newInstance = new ProgramsListFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_RADIO_STATION_ID, (int) radioStationId);
        args.putSerializable(KEY_SCOPE, Scope.RADIOSTATION);
        args.putString(KEY_TITLE_NAME, titleName);
        args.putSerializable(KEY_STATION_TYPE, streamType);
        args.putBoolean(KEY_CHANNEL_SELECTED, true);
        newInstance.setArguments(args);
        return newInstance;
    }

    /**
     * Creates a sub category view and gives the local station id.
     *
     * @param station_id
     *         the id for the radio station
     * @param title
     *         the title for the Action Bar
     * @param categoryId
     *         the category for the request
     */
    public static ProgramsListFragment newCategoryInstance(long station_id, long categoryId, String slug,
            long catchupId, boolean autoplay, String title, StationType streamType, boolean fromNotification) {
        // The scope follows the stream type: PODCAST for podcast streams and RADIOSTATION for the
        // rest. The request therefore still goes by station id, and the category id, slug,
        // catch-up id and autoplay flag matter only to playCatchup when fromNotification is true.
        ProgramsListFragment fragment = new ProgramsListFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_NOTIFICATION, fromNotification);
        args.putLong(KEY_CATEGORY_ID, categoryId);
        args.putLong(KEY_CATCHUP_ID, catchupId);
        args.putString(KEY_SLUG, slug);
        args.putLong(KEY_RADIO_STATION_ID, (int) station_id);
        args.putBoolean(KEY_AUTO_PLAY, autoplay);
        args.putSerializable(KEY_SCOPE, streamType == StationType.PODCAST ? Scope.PODCAST : Scope.RADIOSTATION);
        args.putString(KEY_TITLE_NAME, title);
        args.putSerializable(KEY_STATION_TYPE, streamType);
        args.putBoolean(KEY_CHANNEL_SELECTED, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a sub category view.
     *
     * @param title
     *         the title for the Action Bar
     * @param categoryId
     *         the category for the request
     */
    public static ProgramsListFragment newCategoryInstance(long categoryId, String slug, long catchupId,
            String title, boolean fromNotification) {
        // Sub-category entry point: no station id or station type is stored, so stationId stays -1
        // and no header is attached. The request uses the slug when it is non-empty and the
        // category id otherwise.
        ProgramsListFragment fragment = new ProgramsListFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_NOTIFICATION, fromNotification);
        args.putLong(KEY_CATEGORY_ID, categoryId);
        args.putLong(KEY_CATCHUP_ID, catchupId);
        args.putString(KEY_SLUG, slug);
        args.putString(KEY_TITLE_NAME, title);
        args.putSerializable(KEY_SCOPE, Scope.SUBCATEGORY);
        args.putBoolean(KEY_CHANNEL_SELECTED, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFragmentManager = getFragmentManager();
        channelSelected = (getArguments().getBoolean(KEY_CHANNEL_SELECTED, false)) ? true : false;
        stationId = getArguments().getLong(KEY_RADIO_STATION_ID, -1);
        titleName = getArguments().getString(KEY_TITLE_NAME);
        mFromNotification = getArguments().getBoolean(KEY_FROM_NOTIFICATION, false);
        mAutoPlay = getArguments().getBoolean(KEY_AUTO_PLAY, false);

        // These reads have no defaults, so absent ids become 0 and an absent slug becomes null.
        categoryId = getArguments().getLong(KEY_CATEGORY_ID);
        catchupId = getArguments().getLong(KEY_CATCHUP_ID);
        slug = getArguments().getString(KEY_SLUG);
        StationType stationType = (StationType) getArguments().getSerializable(KEY_STATION_TYPE);
        // The adapter needs mScope, and setAdapterByScope needs mHeaderView; both were set in
        // onCreateView, which runs first, so this work cannot move ahead of it.
        mProgrammeListAdapter = new ProgrammesListAdapter(mScope);
        setAdapterByScope(stationType);
        populateAdapter(stationId, categoryId);
    }

    /**
     * Hides both views until a response arrives; populateList or populateGrid then shows the right
     * one again.
     */
    private void setAdapterByScope(StationType stationType) {
        mListView.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
        if (mScope == Scope.PODCAST) {
            mGridView.setAdapter(mProgrammeListAdapter);
        } else {
            // Add header view
            if (mHeaderView != null && stationType == StationType.LIVE) {
                mListView.addHeaderView(mHeaderView);
            }
            mListView.setAdapter(mProgrammeListAdapter);
        }
    }

    /**
     * Sets the title only while the fragment is attached to an activity.
     */
    public void setTitle() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(titleName);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root.
        final View rootView = inflater.inflate(R.layout.fragment_stickylist_dark, null);
        ButterKnife.bind(this, rootView);
        analyticsManager = AnalyticsManager.getInstance(getContext());
        mListView.setOnItemClickListener(mOnProgrammeClickListener);
        mGridView.setOnItemClickListener(mOnProgrammeClickListener);

        // Hide list dividers
        mListView.setDividerHeight(0);

        // Read here rather than in onActivityCreated because the adapter and setAdapterByScope
        // there depend on it.
        mScope = (Scope) getArguments().getSerializable(KEY_SCOPE);

        // The header is rebuilt on every view creation. Its listen-now button plays the live
        // stream for the current stationId.
        mHeaderView = inflater.inflate(R.layout.programs_list_headerview, null);
        LinearLayout mButtonListenNow = (LinearLayout) mHeaderView.findViewById(R.id.program_list_listen_now);
        mButtonListenNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playLiveChannel(stationId);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (channelSelected) {
            setTitle();
        }
    }

    /**
     * Issues one request for the scope's categories. Both listeners capture the ids, so a retry
     * repeats exactly the same request.
     */
    private void populateAdapter(final long stationId, final long categoryId) {
        final Listener<List<Category>> mListener = new Listener<List<Category>>() {

            @Override
            public void onResponse(List<Category> response) {
                // A response that arrives after the fragment has left its activity is dropped
                // without touching any views.
                if (getActivity() == null) {
                    return;
                }

                mProgrammeListAdapter.onResponse(response);

                if (mScope == Scope.PODCAST) {
                    populateGrid();
                } else {
                    populateList();
                }

                // In a notification launch, the matching category's episode list opens as soon as
                // the categories are loaded.
                if (mFromNotification) {
                    playCatchup();
                }
            }
        };

        final ErrorListener mErrorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // An error whose message holds the status-line text is re-requested at once, with
                // no user action and no count. Any other error, or a null one, shows the error
                // state with a retry button.
                if (error != null && isStatusLineError(error)) {
                    populateAdapter(stationId, categoryId);
                } else {
                    setFeedbackState(FeedbackState.ERROR, error, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            populateAdapter(stationId, categoryId);
                        }
                    });
                }
            }
        };
        StreamControlStationsServiceImpl service = MtgRadioApplication.getApplication().getStationService();
        try {
            // Progress shows until the listener clears it or the error state replaces it. A
            // ServiceException thrown by the service is only printed.
            setFeedbackState(FeedbackState.PROGRESS, R.string.loading_dot_dot_dot);
            switch (mScope) {
                case RADIOSTATION:
                case PODCAST:
                    service.getCategoriesForStation(stationId, mListener, mErrorListener, TAG);
                    break;
                case SUBCATEGORY:
                    // Example: slug "news" requests by "news", while an empty or null slug with
                    // category id 42 requests by "42".
                    if (!TextUtils.isEmpty(slug)) {
                        service.getSubCategoriesForCategory(slug, mListener, mErrorListener, TAG);
                    } else {
                        service.getSubCategoriesForCategory(String.valueOf(categoryId), mListener, mErrorListener, TAG);
                    }
                    break;
            }
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter is set again before the list is revealed; the null check covers views that were
     * cleared when the bindings were released.
     */
    private void populateList() {
        if (mListView != null) {
            mListView.setAdapter(mProgrammeListAdapter);
            setFeedbackState(FeedbackState.NONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    private void populateGrid() {
        if (mGridView != null) {
            mGridView.setAdapter(mProgrammeListAdapter);
            setFeedbackState(FeedbackState.NONE);
            mGridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches a substring of the message, so an error with a null message is never treated as this
     * case.
     */
    private boolean isStatusLineError(VolleyError error) {
        return error.getMessage() != null && error.getMessage().contains("Unexpected status line");
    }

    /**
     * Fetches the live station list each time the header button is pressed; failures are ignored.
     */
    private void playLiveChannel(final long stationId) {
        final StreamModel mStreamModel = MtgRadioApplication.getApplication().getStreamModel();
        StreamControlStationsServiceImpl mService = MtgRadioApplication.getApplication().getStationService();
        try {
            mService.getStations(new Response.Listener<List<RadioStation>>() {
                @Override
                public void onResponse(List<RadioStation> liveList) {
                    // Acts only while the fragment is visible, so a late response after navigating
                    // away starts nothing.
                    if (isVisible()) {
                        analyticsManager.startStreamTracking("radio/digital", "live", titleName);
                        // The current id is set before the playable items, both on the shared
                        // stream model. The player fragment is expected in the sliding-up
                        // container.
                        mStreamModel.setCurrentItemId(stationId);
                        mStreamModel.setPlayableItems(liveList, PlayerMode.LIVE);
                        RadioPlayerFragment radioPlayerFragment = (RadioPlayerFragment) mFragmentManager.findFragmentById(R.id.main_sliding_up_fragment);
                        radioPlayerFragment.playRadioStation();
                        // Once playback starts, the station's social timeline is opened on top of
                        // this fragment and pushed on the back stack.
                        goToTimeline();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }, TAG, "", StationListType.LIVE);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    private void goToTimeline() {
        SocialFeedListFragment newFragment = SocialFeedListFragment.newInstance(stationId, titleName);
        FragmentTransaction trans = mFragmentManager.beginTransaction();
        trans.add(R.id.main_main_fragment, newFragment);
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * Finds the first category whose id equals categoryId or whose slug equals slug; with
     * categories of ids 5 and 9 and categoryId 9, the position is 1. The episode list then gets
     * the catch-up id and the autoplay flag. With no match nothing opens, and the transaction
     * begun here is never committed.
     */
    private void playCatchup() {
        int position = -1;
        FragmentTransaction trans = mFragmentManager.beginTransaction();
        int mappedPosition;
        for (mappedPosition = 0; mappedPosition < mProgrammeListAdapter.getObjectList().size(); mappedPosition++) {
            Category category = mProgrammeListAdapter.getObjectList().get(mappedPosition);
            if (category.getId() == categoryId || slug.equals(category.getSlug())) {
                position = mappedPosition;
                break;
            }
        }
        if (position > -1) {
            Fragment newFragment = EpisodeListFragment
                    .newInstance(mScope, mProgrammeListAdapter.getItem(position), true, catchupId, mAutoPlay);
            trans.add(R.id.main_main_fragment, newFragment, "episodes_fragment");
            trans.addToBackStack(null);
            trans.commit();
        }
    }
}

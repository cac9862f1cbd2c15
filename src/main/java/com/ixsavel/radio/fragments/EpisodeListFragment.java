/*
 * Shows the episodes of one program in a list under a header with the program image, station and
 * description. newInstance puts the program, scope and optional notification data into the
 * arguments, and onCreate reads them back before any view exists. onCreateView builds the header
 * and registers a local receiver for episode updates, and onViewCreated attaches the adapter and
 * starts the request. The response handler sorts the episodes newest first and merges saved played
 * times from the database. It then marks the episode the stream model is playing and, when the
 * fragment was opened from a notification, opens that episode's detail screen.
 */
package com.ixsavel.radio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.adapters.EpisodesListAdapter;
import com.ixsavel.radio.database.EpisodeDbHelper;
import com.ixsavel.radio.dto.Category;
import com.ixsavel.radio.dto.ProgramItem;
import com.ixsavel.radio.enums.PlayerMode;
import com.ixsavel.radio.exceptions.ServiceException;
import com.ixsavel.radio.helpers.FavoriteContentHelper;
import com.ixsavel.radio.helpers.ImageUrlHelper;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;
import com.ixsavel.radio.model.StreamModel;
import com.ixsavel.radio.services.StreamControlStationsServiceImpl;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An episode list fragment representing a Program.
 */
public class EpisodeListFragment extends MtgFragment {

  private static final String TAG = "EpisodeListFragment";
  /**
   * Keys of the argument bundle, written by the newInstance factories and read back in onCreate.
   */
  private static final String KEY_PROGRAM = "key_program";
  private static final String KEY_SCOPE = "key_scope";
  private static final String KEY_FROM_NOTIFICATION = "key_from_notification";
  private static final String KEY_AUTO_PLAY = "auto_play";
  private static final String KEY_EPISODE_ID = "key_episode_id";

  /**
   * List view to display the episodes
   */
  @BindView(R.id.listView) ListView mListView;

  private EpisodesListAdapter mEpisodesListAdapter;
  private Category mProgram;
  private ProgramsListFragment.Scope mScope;
  private EpisodeDbHelper mEpisodeDbHelper;
  private FavoriteContentHelper mFavoriteHelper;
  private StreamModel streamModel;
  private View mHeaderView;
  private SharedPreferenceHelper mPreferencesHelper;
  private boolean mFromNotification;
  /**
   * Stays 0 when the arguments carry no episode id, as with the shorter newInstance.
   */
  private long mEpisodeId;
  private boolean mAutoPlay;

  /**
   * @param scope The current scope
   * @param program A program to be shown
   * @return {@link EpisodeListFragment} A fragment with the episode list
   */
  public static EpisodeListFragment newInstance(ProgramsListFragment.Scope scope, Category program) {
    // Leaves out the notification, auto-play and episode id keys, so onCreate falls back to false,
    // false and 0.
    Bundle args = new Bundle();
    args.putParcelable(KEY_PROGRAM, program);
    args.putSerializable(KEY_SCOPE, scope);
    EpisodeListFragment fragment = new EpisodeListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * @param scope The current scope
   * @param program A program to be shown
   * @param fromNotification It's set when it's called from intent,
   * @param autoPlay Auto play flag stored in the arguments
   * @param episodeId Episode Id needed for open detail screen when it call from notification
   * @return {@link EpisodeListFragment}
   */
  public static EpisodeListFragment newInstance(ProgramsListFragment.Scope scope, Category program,
      boolean fromNotification, long episodeId, boolean autoPlay) {
    // Used when the fragment is opened from a notification: episodeId picks the episode whose
    // detail screen opens once the list has loaded, and autoPlay is handed on to that detail
    // fragment.
    Bundle args = new Bundle();
    args.putParcelable(KEY_PROGRAM, program);
    args.putSerializable(KEY_SCOPE, scope);
    args.putBoolean(KEY_FROM_NOTIFICATION, fromNotification);
    args.putBoolean(KEY_AUTO_PLAY, autoPlay);
    args.putLong(KEY_EPISODE_ID, episodeId);
    EpisodeListFragment fragment = new EpisodeListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @SuppressWarnings("UnusedDeclaration")
  public EpisodeListFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Relies on arguments set by a newInstance factory; the program read here is used without null
    // checks by the header, the title and the request.
    mProgram = getArguments().getParcelable(KEY_PROGRAM);
    mScope = (ProgramsListFragment.Scope) getArguments().getSerializable(KEY_SCOPE);
    mFromNotification = getArguments().getBoolean(KEY_FROM_NOTIFICATION, false);
    mEpisodeId = getArguments().getLong(KEY_EPISODE_ID, 0);
    mAutoPlay = getArguments().getBoolean(KEY_AUTO_PLAY, false);

    MtgRadioApplication application = MtgRadioApplication.getApplication();
    mEpisodeDbHelper = application.getDatabase();
    streamModel = application.getStreamModel();

    mFavoriteHelper = FavoriteContentHelper.getInstance(getActivity());
    mPreferencesHelper = new SharedPreferenceHelper(getActivity());
  }

  /**
   * ViewSwitcher which toggles between header with program image and to program description
   */
  ViewSwitcher viewSwitcher;

  /**
   * Header view, which will have program background image.
   */
  SimpleDraweeView programImageView;

  /**
   * Notification when episode list was modified in database.
   */
  private BroadcastReceiver mEpisodeUpdated = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // An update can arrive before the first response has filled the adapter; in that case there
      // is nothing to refresh yet.
      if (mEpisodesListAdapter == null || mEpisodesListAdapter.getObjectList() == null) {
        return;
      }
      // Only played times are re-read for the list already shown; the episodes are not fetched
      // again.
      mEpisodesListAdapter.onResponse(updateItemsFromDatabase(mEpisodesListAdapter.getObjectList()));
      checkPlayingEpisode();
    }
  };

  /**
   * Station icon
   */
  SimpleDraweeView stationImageView;

  /**
   * Station name
   */
  TextView stationAuthorTextView;

  /**
   * Current Program name
   */
  TextView currentProgramTextView;

  /**
   * Current Program Description
   */
  TextView descriptionTextView;

  /**
   * Info button area
   */
  LinearLayout infoButtonArea;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated without a parent; the fragment framework attaches the returned root
    // view itself.
    View rootView = inflater.inflate(R.layout.fragment_list_dark, null);
    ButterKnife.bind(this, rootView);
    // Registered once per view and unregistered in onDestroyView, so each view creation must be
    // matched by a destruction to avoid a duplicate registration.
    LocalBroadcastManager.getInstance(getActivity())
        .registerReceiver(mEpisodeUpdated, new IntentFilter("on_episode_updated"));

    mListView.setFastScrollEnabled(true);
    mListView.setOnItemClickListener(onEpisodeClicked);

    // Header views must be looked up before inflateHeader fills them; the header is added to the
    // list later, in onViewCreated.
    bindHeaderView(inflater);

    inflateHeader();

    return rootView;
  }

  private void bindHeaderView(LayoutInflater inflater) {
    mHeaderView = inflater.inflate(R.layout.episodeslist_headerview, null);

    programImageView = (SimpleDraweeView) mHeaderView.findViewById(R.id.episodeslist_headerview_imageview_programme);
    stationImageView = (SimpleDraweeView) mHeaderView.findViewById(R.id.episodeslist_headerview_imageview_station);
    currentProgramTextView = (TextView) mHeaderView.findViewById(R.id.episode_name);
    stationAuthorTextView = (TextView) mHeaderView.findViewById(R.id.station_author);
    descriptionTextView = (TextView) mHeaderView.findViewById(R.id.episodeslist_headerview_textview_programme_description);
    viewSwitcher = (ViewSwitcher) mHeaderView.findViewById(R.id.episodeslist_headerview_viewswitcher);
    infoButtonArea = (LinearLayout) mHeaderView.findViewById(R.id.episodeslist_headerview_info_tap_area);
  }

  private void inflateHeader() {

    String programLogo = mProgram.getProgramLogo();
    // Without a program logo no image is requested, and a fallback drawable becomes the background
    // instead.
    if (!TextUtils.isEmpty(programLogo)) {
      String imageURl = ImageUrlHelper.getImageUrl(programLogo, ImageUrlHelper.getLargeSize());
      programImageView.setImageURI(imageURl);
    } else {
      programImageView.setBackgroundResource(R.drawable.fallback_player);
    }

    // The station logo has no fallback; the view simply stays empty when the logo is missing.
    if (!TextUtils.isEmpty(mProgram.getStationLogo())) {
      String imageURl = ImageUrlHelper.getImageUrl(mProgram.getStationLogo(), ImageUrlHelper.getListIconSize());
      stationImageView.setImageURI(imageURl);
    }

    currentProgramTextView.setText(mProgram.getTitle());
    descriptionTextView.setText(mProgram.getDescription());

    infoButtonArea.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each tap flips the switcher between the program image and the description.
        viewSwitcher.showNext();
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mEpisodeUpdated);
  }

  /**
   * Listener attached to list view to handle the click of an episode
   */
  private AdapterView.OnItemClickListener onEpisodeClicked = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int headPosition, final long id) {
      mListView.setItemChecked(headPosition, true);
      final List<ProgramItem> copyOfList = mEpisodesListAdapter.getObjectList();
      mEpisodesListAdapter.setObjectList(copyOfList);
      // List positions count the header rows. With one header, tapping row 0 gives -1 and is
      // ignored, while row 3 opens the episode at index 2.
      int position = headPosition - mListView.getHeaderViewsCount();

      if (position >= 0 && getFragmentManager() != null) {
        // The detail fragment receives the whole list as well as the tapped episode; false turns
        // off auto-play for a manual tap.
        EpisodeDetailFragment episodeDetailFragment =
            EpisodeDetailFragment.newInstance(mScope, copyOfList, mProgram, copyOfList.get(position), false);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The detail fragment is added over this one rather than replacing it, and the back stack
        // entry lets Back return to the list.
        ft.add(R.id.main_main_fragment, episodeDetailFragment);
        ft.addToBackStack(null);
        // Allowing state loss lets a tap that lands after the state is saved still commit without
        // throwing, though the transaction may be lost on restore.
        ft.commitAllowingStateLoss();
      }
    }
  };

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The adapter exists only from here on, which is why the receiver and onResume check it for
    // null.
    mEpisodesListAdapter = new EpisodesListAdapter(mFavoriteHelper, mPreferencesHelper.getSettings().isFavouriteEnabled());

    if (mHeaderView != null) {
      // The header is added before setAdapter, the order that older ListView versions require.
      mListView.addHeaderView(mHeaderView);
    }
    mListView.setAdapter(mEpisodesListAdapter);
    setHasOptionsMenu(true);
    requestSortedData();
  }

  @Override
  public void onResume() {
    super.onResume();
    // On return to the screen, the playing mark and the played times are refreshed, but only after
    // the first response has filled the adapter.
    if (mEpisodesListAdapter != null && mEpisodesListAdapter.getObjectList() != null) {
      checkPlayingEpisode();
      mEpisodesListAdapter.onResponse(updateItemsFromDatabase(mEpisodesListAdapter.getObjectList()));
    }
  }

  @Override
  public String getTitle() {
    return mProgram.getTitle();
  }

  /**
   * Requests the episodes sorted by latest and handles the listener response.
   */
  private void requestSortedData() {
    try {
      // A progress state shows until the listener or onErrorResponse replaces it.
      setFeedbackState(FeedbackState.PROGRESS, getString(R.string.loading_dot_dot_dot));
      StreamControlStationsServiceImpl service = MtgRadioApplication.getApplication().getStationService();

      Response.Listener<List<ProgramItem>> listener = new Response.Listener<List<ProgramItem>>() {
        @Override
        public void onResponse(List<ProgramItem> result) {
          setFeedbackState(FeedbackState.NONE);
          if (result.size() > 0) {
            // Sorting compares rhs against lhs, which gives newest first. Episodes from the 1st
            // and the 5th end up in the order 5th, then 1st.
            Collections.sort(result, new Comparator<ProgramItem>() {
              @Override
              public int compare(ProgramItem lhs, ProgramItem rhs) {
                return rhs.getParsedPublishDate().compareTo(lhs.getParsedPublishDate());
              }
            });
            // Played times are merged before the adapter gets the list, so the first drawing
            // already shows progress.
            mEpisodesListAdapter.onResponse(updateItemsFromDatabase(result));
            hydrateHeaderView();
            checkPlayingEpisode();

            // The notification target is looked up only after the sorted list is in the adapter.
            if (mFromNotification) {
              mEpisodesListAdapter.setObjectList(mEpisodesListAdapter.getObjectList());
              openReceivedEpisode();
            }
          } else {
            // An empty but successful response shows the empty-content message instead of the
            // list.
            setFeedbackState(FeedbackState.NO_DATA, getResources().getString(R.string.error_empty_content_error));
          }
        }
      };

      // Passing this as the error listener routes failures to onErrorResponse.
      service.getContentForCategorySortedByLatest(mProgram, listener, this, TAG);
    } catch (ServiceException e) {
      e.printStackTrace();
    }
  }

  @Override public void onErrorResponse(final VolleyError error) {
    // An error replaces the view with a retry state only when nothing is shown yet; a loaded list
    // stays visible. Retry runs the whole request again.
    if(mEpisodesListAdapter.isEmpty()) {
      setFeedbackState(FeedbackState.ERROR, error, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          requestSortedData();
        }
      });
    }
  }

  /**
   * Fills the station author text of the header view.
   */
  private void hydrateHeaderView() {
    // Non-podcast programs show their station name. Podcasts show the app name unless the first
    // loaded episode carries a non-empty station author.
    if (mScope != ProgramsListFragment.Scope.PODCAST) {
      stationAuthorTextView.setText(mProgram.getStationName());
    } else {
      stationAuthorTextView.setText(MtgRadioApplication.getAppContext().getText(R.string.app_name));
      if (mEpisodesListAdapter != null && mEpisodesListAdapter.getCount() > 0 && !mEpisodesListAdapter.getItem(0).getStationAuthor().isEmpty()) {
        stationAuthorTextView.setText(mEpisodesListAdapter.getItem(0).getStationAuthor());
      }
    }
  }

  /**
   * Checks if the current episode is of this program and marks it as checked.
   */
  private void checkPlayingEpisode() {
    if (streamModel.getCurrStreamType() == PlayerMode.EPISODE && mEpisodesListAdapter != null
        && isValidItem()) {
      // The stream model's index is applied to this adapter. The id comparison then ensures the
      // mark is set only when the playing episode really is the episode at that index here.
      ProgramItem item = mEpisodesListAdapter.getItem(streamModel.getCurrentItemIndex());
      long itemId = item.getId();
      if (streamModel.getCurrentItemId() == itemId) {
        // Adds 1 to skip the single header row, so stream index 2 checks list row 3.
        mListView.setItemChecked(streamModel.getCurrentItemIndex() + 1, true);
      }
    }
  }

  /**
   * Checks if the current item is still in the items list.
   * @return true if the current item exists in list. Otherwise it is false.
   */
  private boolean isValidItem() {
    // An index of -1 means nothing is selected, and an index past the end would make getItem fail.
    return (streamModel.getCurrentItemIndex() != -1 && streamModel.getCurrentItemIndex() < mEpisodesListAdapter.getCount());
  }

  /**
   * Sets the played time of the items from the database.
   * @param items List of ProgramItems
   */
  private List<ProgramItem> updateItemsFromDatabase(List<ProgramItem> items) {
    for (ProgramItem item : items) {
      // Each episode's saved played time is read with its id as a string key. The items are
      // changed in place and the same list is returned.
      item.setPlayedTime(mEpisodeDbHelper.read(String.valueOf(item.getId())));
    }
    return items;
  }

  /**
   * Starts the episode detail screen if it contains an episodeId
   */
  private void openReceivedEpisode() {
    final List<ProgramItem> copyOfList = mEpisodesListAdapter.getObjectList();
    mEpisodesListAdapter.setObjectList(copyOfList);
    int position = -1;
    // A linear search that stops at the first episode whose id equals the id from the
    // notification.
    for (int i = 0; i < copyOfList.size(); i++) {
      if (copyOfList.get(i).getId() == mEpisodeId) {
        position = i;
        break;
      }
    }

    // Does nothing when the episode is not in the list, or when it is already the stream model's
    // current item.
    if (position >= 0 && copyOfList.get(position).getId() != streamModel.getCurrentItemId()) {
      // Returns when the fragment has no fragment manager, for example once it is no longer
      // attached.
      if (getFragmentManager() == null) return;
      EpisodeDetailFragment episodeDetailFragment =
          EpisodeDetailFragment.newInstance(mScope, copyOfList, mProgram, copyOfList.get(position), mAutoPlay);
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.add(R.id.main_main_fragment, episodeDetailFragment);
      ft.addToBackStack(null);
      ft.commitAllowingStateLoss();
    }
  }
}

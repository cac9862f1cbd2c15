/*
 * Shows the user's favorite episodes and plays one when it is tapped. The favorites stored by the
 * favorite helper are loaded as an ordered map of id to item. The station service is asked to fill
 * in details and reports back through onSuccess, onData, onEmpty and onErrorResponse. A tap on a
 * playable item builds a playlist of the playable favorites, hands it to the shared stream model
 * and starts playback in the player fragment. The options menu toggles the adapter's edit mode,
 * and it is shown only while favorites exist.
 */
package com.ixsavel.radio.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.adapters.EpisodesListAdapter;
import com.ixsavel.radio.dto.ProgramItem;
import com.ixsavel.radio.enums.PlayerMode;
import com.ixsavel.radio.helpers.FavoriteContentHelper;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;
import com.ixsavel.radio.interfaces.FavoritesDataChanged;
import com.ixsavel.radio.model.StreamModel;
import com.ixsavel.radio.requests.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A fragment representing My Playlist
 */
public class FavoritesFragment extends MtgFragment implements Callback, FavoritesDataChanged {

  private static final String TAG = "FavoritesFragment";
  @BindView(R.id.listView) ListView mListView;
  protected SharedPreferenceHelper mPreferencesHelper;
  private EpisodesListAdapter mEpisodesListAdapter;
  private FavoriteContentHelper mFavoriteHelper;
  private List<ProgramItem> mMyPlayList;

  /**
   * Get an instance of the fragment.
   *
   * @return {@link FavoritesFragment} A fragment with the My playlist list.
   */
  public static FavoritesFragment newInstance() {
    FavoritesFragment fragment = new FavoritesFragment();
    return fragment;
  }

  @SuppressWarnings("UnusedDeclaration") public FavoritesFragment() {
  }

  @Override public String getTitle() {
    return getResources().getString(R.string.title_my_playlist);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mFavoriteHelper = FavoriteContentHelper.getInstance(getActivity());
    mPreferencesHelper = new SharedPreferenceHelper(getActivity());
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    MtgRadioApplication application = MtgRadioApplication.getApplication();
    final StreamModel streamModel = application.getStreamModel();
    View rootView = inflater.inflate(R.layout.fragment_list_light, null);
    ButterKnife.bind(this, rootView);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The player is assumed to be a RadioPlayerFragment placed in the sliding-up container.
        RadioPlayerFragment playerFragment =
            (RadioPlayerFragment) getFragmentManager().findFragmentById(R.id.main_sliding_up_fragment);

        ProgramItem item = (ProgramItem) parent.getAdapter().getItem(position);

        // The playlist is rebuilt on every tap and holds copies of only the items whose valid flag
        // is "1", so invalid favorites are skipped during playback.
        mMyPlayList = new ArrayList<>();

        for (ProgramItem copyOffList : mEpisodesListAdapter.getObjectList()) {
          if ("1".equals(copyOffList.getValid())) {
            mMyPlayList.add(new ProgramItem(copyOffList));
          }
        }
        // A tap on an item that is not valid does nothing.
        if (item.getValid() != null && item.getValid().equals("1")) {
          streamModel.setCurrStreamType(PlayerMode.EPISODE);
          // The id and the list are both set before getCurrentItemIndex is read, so the index
          // handed to the player comes from the new playlist.
          streamModel.setCurrentItemId(item.getId());
          streamModel.setPlayableItems(mMyPlayList);
          playerFragment.startPlayerService();
          playerFragment.playItemFromPlayer(streamModel.getCurrentItemIndex(), true);
        }
      }
    });

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mEpisodesListAdapter = new EpisodesListAdapter(mFavoriteHelper, mPreferencesHelper.getSettings().isFavouriteEnabled());
    mListView.setAdapter(mEpisodesListAdapter);
    requestData();
  }

  private void requestData() {
    // The progress state appears only when the list is empty, so reloading over a shown list does
    // not blank it.
    if (mEpisodesListAdapter.isEmpty()) {
      setFeedbackState(FeedbackState.PROGRESS, getString(R.string.loading_dot_dot_dot));
    }

    // A LinkedHashMap keeps the stored order of the favorites, and that order carries through to
    // the list built in onSuccess.
    LinkedHashMap<Long, ProgramItem> favoriteItems = mFavoriteHelper.getDataBaseHelper().getEntriesInMap();

    if(hasFavoriteItems(favoriteItems)) {
      // This fragment acts as both the result callback and the error listener, and the adapter is
      // passed along too.
      MtgRadioApplication.getApplication().getStationService()
          .getFavoriteContentInfo(this, mEpisodesListAdapter, this, favoriteItems , favoriteItems.keySet(), TAG);
      setHasOptionsMenu(true);
    } else {
      setFeedbackState(FeedbackState.NO_FAVORITES_DATA,
              getResources().getString(R.string.favorites_empty_content_error));
      // With no favorites the options menu is hidden, which also removes the edit action.
      setHasOptionsMenu(false);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  private boolean hasFavoriteItems(LinkedHashMap<Long, ProgramItem> favoriteList) {
    // Both null and empty count as having no favorites.
    return (favoriteList != null && favoriteList.size() > 0);
  }

  @Override
  public void onSuccess(LinkedHashMap<Long, ProgramItem> programItems) {
    // The map's values become the list in the map's order.
    ProgramItem[] programItemArr = programItems.values().toArray(new ProgramItem[programItems.size()]);
    List<ProgramItem> programItemList = new ArrayList<>(programItemArr.length);
    Collections.addAll(programItemList, programItemArr);
    mEpisodesListAdapter.onResponse(programItemList);
    setFeedbackState(FeedbackState.NONE);

    // The empty check runs after onResponse, so an empty result switches the view from no feedback
    // to the no-favorites message.
    if (mEpisodesListAdapter.isEmpty()) {
      setFeedbackState(FeedbackState.NO_FAVORITES_DATA,
              getResources().getString(R.string.favorites_empty_content_error));

    }
  }

  @Override
  public void onErrorResponse(final VolleyError error) {
    // Errors are only logged; the feedback state set in requestData stays as it is.
    Log.d(TAG, "Error occurred: " + error);
  }

  @Override public void onError() {
    // Each item doesn't have any custom error handling yet
  }

  @Override public void onData() {
    // The menu returns when data is reported, undoing the hiding done by onEmpty.
    setHasOptionsMenu(true);
  }

  @Override public void onEmpty() {
    setFeedbackState(FeedbackState.NO_FAVORITES_DATA,
            getResources().getString(R.string.favorites_empty_content_error));
    setHasOptionsMenu(false);
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    inflater.inflate(R.menu.favoritelist_fragment_actions, menu);
  }

  @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

    String their_action_edit = getResources().getString(R.string.favorites_action_edit);
    String their_action_ok = getResources().getString(R.string.favorites_action_ok);


    if (item.getItemId() == R.id.action_edit) {
            // The mode is read from the menu item's current title. The edit label turns edit mode
            // on and changes the title to the OK label, while any other title turns edit mode off.
            if(item.getTitle().equals(their_action_edit)) {
                item.setTitle(their_action_ok);
                mEpisodesListAdapter.enableEditMode(true, this);
            } else {
                item.setTitle(their_action_edit);
                mEpisodesListAdapter.enableEditMode(false, this);
            }

      return true;
    }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getDrawerTag() {
        // A fixed tag that identifies this screen, returned through getDrawerTag.
        return "my_playlist_fragment";
    }
}

/*
 * Shows one episode of a program (artwork, station logo, descriptions, season and episode numbers,
 * date, duration) with a play/pause control tied to the app-wide stream model. newInstance packs
 * the arguments and onCreate reads them back, together with the sliding player fragment and the
 * stream model. onCreateView registers a local receiver, binds and fills the views and may start
 * playback once. Pressing play loads the whole episode list into the stream model, selects this
 * episode and asks the player fragment to play it. Pressing while this episode plays sends a pause
 * broadcast instead. The toggle and its label are refreshed in onResume and whenever the receiver
 * fires.
 */
package com.ixsavel.radio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.analytics.AnalyticsManager;
import com.ixsavel.radio.dto.Category;
import com.ixsavel.radio.dto.Metadata;
import com.ixsavel.radio.dto.ProgramItem;
import com.ixsavel.radio.enums.PlayerMode;
import com.ixsavel.radio.helpers.DateHelper;
import com.ixsavel.radio.helpers.ImageUrlHelper;
import com.ixsavel.radio.model.StreamModel;
import com.ixsavel.radio.player.PlayerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EpisodeDetailFragment extends MtgFragment {

    private static final String KEY_SCOPE = "key_scope";

    /**
     * List of available episodes
     */
    private static final String KEY_PROGRAMS_LIST = "key_programs_list";

    private static final String KEY_PROGRAM = "key_program";

    private static final String KEY_EPISODE = "key_episode";

    private static final String KEY_AUTO_PLAY = "auto_play";

    /**
     * Read only to pick the analytics label: PODCAST gives "podcast", and any other value, null
     * included, gives "catchup".
     */
    private ProgramsListFragment.Scope mScope;

    /**
     * Handed whole to the stream model as the playable items, so playback can move on through the
     * rest of the list; onResume skips the refresh when it is null.
     */
    private List<ProgramItem> programList;

    private Category mProgram;
    private ProgramItem mEpisode;

    private SimpleDraweeView programImageView;
    private SimpleDraweeView stationImageView;
    private TextView episodeName;
    private TextView seasonTextView;
    private TextView episodeNumberTextView;
    private TextView dateTextView;
    private TextView durationTextView;
    private TextView programDescriptionTextView;
    private TextView episodeDescriptionTextView;
    private LinearLayout infoButtonArea;
    private Button fullPlayButton;
    private RelativeLayout programInfoLayout;
    private LinearLayout episodeInfoLayout;
    private LinearLayout playerContainerLayout;
    private RelativeLayout playButtonContainerLayout;

    private ToggleButton playerStateButton;
    private TextView playerStateText;
    private RadioPlayerFragment radioPlayerFragment;
    /**
     * Shared across the app; its current state and current item id are compared with
     * mEpisode.getId() to decide both the click action and the toggle display.
     */
    private StreamModel streamModel;
    private AnalyticsManager analyticsManager;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set, as newInstance does, or getArguments() returns null and
        // these reads throw.
        mScope = (ProgramsListFragment.Scope) getArguments().getSerializable(KEY_SCOPE);
        programList = getArguments().getParcelableArrayList(KEY_PROGRAMS_LIST);
        mProgram = getArguments().getParcelable(KEY_PROGRAM);
        mEpisode = getArguments().getParcelable(KEY_EPISODE);
        analyticsManager = AnalyticsManager.getInstance(getContext());

        // Looked up once, so the sliding player fragment must already be attached under
        // main_sliding_up_fragment; play clicks call it directly.
        radioPlayerFragment = (RadioPlayerFragment) getFragmentManager().findFragmentById(R.id.main_sliding_up_fragment);

        streamModel = MtgRadioApplication.getApplication().getStreamModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (programList != null) {
            if (mEpisode != null) {
                configurePlayPauseInfo();
            }
        }
    }

    public static EpisodeDetailFragment newInstance(final ProgramsListFragment.Scope scope, final List<ProgramItem> programsList, final Category program,
                                                    final ProgramItem episode, final boolean autoPlay) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SCOPE, scope);
        // The raw cast means the list passed in must really be an ArrayList, otherwise a
        // ClassCastException is thrown here.
        bundle.putParcelableArrayList(KEY_PROGRAMS_LIST, (ArrayList) programsList);
        bundle.putParcelable(KEY_PROGRAM, program);
        bundle.putParcelable(KEY_EPISODE, episode);
        bundle.putBoolean(KEY_AUTO_PLAY, autoPlay);
        final EpisodeDetailFragment fragment = new EpisodeDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_episode_detail, container, false);
        // Registered each time a view is created and unregistered in onDestroyView, so there is
        // one registration per view lifetime.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mEpisodeUpdated,
                new IntentFilter("on_episode_updated"));
        bindViews(view);
        // Arguments outlive the view, so removing the flag keeps a recreated view (for example
        // after returning from the back stack) from starting playback again.
        if (getArguments().getBoolean(KEY_AUTO_PLAY)) {
            // opened to play (a link with play set): play once
            getArguments().remove(KEY_AUTO_PLAY);
            // Runs after bindViews, so the listener exists; it takes the normal click path, so if
            // this episode is already playing the click pauses it.
            fullPlayButton.performClick();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mEpisodeUpdated);
    }


    private void bindViews(final View rootView) {
        programImageView = rootView.findViewById(R.id.program_image_view);
        stationImageView = rootView.findViewById(R.id.station_image_view);
        episodeName = rootView.findViewById(R.id.episode_name);
        seasonTextView = rootView.findViewById(R.id.episode_season_text_view);
        episodeNumberTextView = rootView.findViewById(R.id.episode_number_text_view);
        dateTextView = rootView.findViewById(R.id.episode_date_text_view);
        durationTextView = rootView.findViewById(R.id.episode_duration_text_view);
        programDescriptionTextView = rootView.findViewById(R.id.program_description_textview);
        episodeDescriptionTextView = rootView.findViewById(R.id.episode_description_text_view);
        infoButtonArea = rootView.findViewById(R.id.info_tap_area_layout);
        fullPlayButton = rootView.findViewById(R.id.full_play_button);
        programInfoLayout = rootView.findViewById(R.id.program_info_layout);
        episodeInfoLayout = rootView.findViewById(R.id.episode_info_layout);
        playerStateButton = rootView.findViewById(R.id.episode_play_button);
        playerStateText = rootView.findViewById(R.id.episode_play_text);
        playerContainerLayout = rootView.findViewById(R.id.player_container_layout);
        playButtonContainerLayout = rootView.findViewById(R.id.play_button_container_layout);
        // Listeners and data are applied only after every view is found, because both dereference
        // these fields.
        setListeners();
        hydrateData();
    }

    private void setListeners() {
        infoButtonArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Swaps the panels: if the episode panel is not visible, the program panel is
                // hidden and the episode panel shown, whatever their starting states.
                if (episodeInfoLayout.getVisibility() == View.VISIBLE) {
                    episodeInfoLayout.setVisibility(View.GONE);
                    programInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    programInfoLayout.setVisibility(View.GONE);
                    episodeInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        fullPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Pauses only when the model is PLAYING and its current item is this episode; a
                // paused state or another episode falls through to start this one.
                if (streamModel.getCurrentState() == PlayerHelper.State.PLAYING
                        && streamModel.getCurrentItemId() == mEpisode.getId()) {
                    stopPlayback();
                    configurePlayPauseInfo();
                } else {
                    String analyticsName = mScope == ProgramsListFragment.Scope.PODCAST
                            ? "podcast" : "catchup";

                    analyticsManager.startStreamTracking(
                            analyticsName,
                            mProgram.getTitle(),
                            mEpisode.getName());

                    // The list, current id and category are stored before the service starts and
                    // before getCurrentItemIndex is read, so the player starts from the model's
                    // state for this episode.
                    streamModel.setPlayableItems(programList, PlayerMode.EPISODE);
                    streamModel.setCurrentItemId(mEpisode.getId());
                    streamModel.setCategory(mProgram);
                    radioPlayerFragment.startPlayerService();

                    radioPlayerFragment.playItemFromPlayer(streamModel.getCurrentItemIndex(), true);
                    // Shows pause right away, without waiting for the player; later
                    // on_episode_updated broadcasts bring the toggle in line with the real state.
                    playerStateButton.setChecked(true);
                    playerStateText.setText(R.string.episode_detail_pause);
                }
            }
        });
    }

    private void hydrateData() {
        // The episode's own image is preferred; the program logo fallback is used without an
        // emptiness check.
        if (!TextUtils.isEmpty(mEpisode.getProgramImage())) {

            final String imageUrl = ImageUrlHelper.getImageUrl(mEpisode.getProgramImage(),
                    ImageUrlHelper.getLargeSize());

            programImageView.setImageURI(imageUrl);
        } else {
            final String imageUrl = ImageUrlHelper.getImageUrl(mProgram.getProgramLogo(),
                    ImageUrlHelper.getLargeSize());

            programImageView.setImageURI(imageUrl);
        }

        // The station logo is optional; when it is empty the view keeps whatever the layout gives
        // it.
        if (!TextUtils.isEmpty(mProgram.getStationLogo())) {
            final String imageUrl = ImageUrlHelper.getImageUrl(mProgram.getStationLogo(),
                    ImageUrlHelper.getListIconSize());

            stationImageView.setImageURI(imageUrl);
        }

        programDescriptionTextView.setText(mProgram.getDescription());
        episodeName.setText(mEpisode.getName());
        episodeDescriptionTextView.setText(mEpisode.getDescription());

        // The colour is expected as hex digits without '#': for "FF0000" the button area gets
        // "#FF0000" and the container "#80FF0000". These lines sit outside the try below.
        final String color = mEpisode.getStationSkin().getPlayerBarColor();
        playButtonContainerLayout.setBackgroundColor(Color.parseColor("#" + color));
        // Same colour with 50% alpha for the surrounding container
        playerContainerLayout.setBackgroundColor(Color.parseColor("#80" + color));

        // Any exception in this block is printed and the fields not yet set keep their layout
        // text; a failing date, for example, also leaves the duration unset.
        try {
            Metadata metadata = mEpisode.getMetadata();
            if (metadata != null) {
                // A value of zero is treated as absent and leaves the text view untouched.
                if (metadata.getSeason() != 0) {
                    String season = MtgRadioApplication.getAppContext().getString(R.string.season, String.valueOf(metadata.getSeason()));
                    seasonTextView.setText(season);
                }
                if (metadata.getEpisode() != 0) {
                    String episode = MtgRadioApplication.getAppContext().getString(R.string.episode, String.valueOf(metadata.getEpisode()));
                    episodeNumberTextView.setText(episode);
                }
            }
            String date = DateHelper.getDesiredFormattedDate(mEpisode.getParsedPublishDate());
            dateTextView.setText(date);

            // The duration is in seconds, so it is scaled to milliseconds: 3725 seconds becomes
            // 3725000 ms and formats as "62:05".
            String duration = MtgRadioApplication.getAppContext().getString(R.string.minutes, getDateFromMillis(mEpisode.getDuration() * 1000L));
            durationTextView.setText(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPlayback() {
        // Sent as a global broadcast on the application context, not through the
        // LocalBroadcastManager used for episode updates. The pause is only requested, so the
        // refresh that follows it reflects whatever state the model holds at that moment.
        final Intent intentToStop = new Intent("PlayerService.PAUSE");
        MtgRadioApplication.getAppContext().sendBroadcast(intentToStop);
    }

    private void configurePlayPauseInfo() {
        // A null state means nothing has been loaded into the model, and a null button means no
        // view has been bound yet; in both cases the toggle is left alone.
        if (streamModel.getCurrentState() != null && playerStateButton != null) {
            if (streamModel.getCurrentItemId() != mEpisode.getId()) {
                playerStateButton.setChecked(false);
                playerStateText.setText(R.string.episode_detail_play);
            } else {
                // CONNECTING counts as playing, so pause shows while the stream is still
                // connecting; a state named in neither group changes nothing.
                switch (streamModel.getCurrentState()) {
                    case PAUSED:
                    case STOPPED:
                    case CASTING_STOP:
                    case IDLE:
                        playerStateButton.setChecked(false);
                        playerStateText.setText(R.string.episode_detail_play);
                        break;
                    case PLAYING:
                    case CASTING_PLAYING:
                    case CONNECTING:
                        playerStateButton.setChecked(true);
                        playerStateText.setText(R.string.episode_detail_pause);
                        break;
                }
            }
        }
    }

    /**
     * Fires on local "on_episode_updated" broadcasts and only re-reads the stream model; the
     * registration is tied to the view lifetime.
     */
    private final BroadcastReceiver mEpisodeUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            configurePlayPauseInfo();
        }
    };

    /**
     * Formats minutes:seconds, not a date. Minutes do not wrap at 60: 125000 ms gives "02:05" and
     * 3725000 ms gives "62:05".
     */
    public static String getDateFromMillis(final long timeInMillis) {
        return String.format(Locale.getDefault(), "%02d:%02d",
                timeInMillis / 60000L, (timeInMillis / 1000L) % 60L);
    }
}

/*
 * Shows one page of the radio player. newInstance flattens a playable item into string arguments,
 * and the view callbacks read them back to color the top bar, fill four text views and load two
 * images. For a RadioStation, the subtitle and main image depend on whether the current song's
 * start time plus its run length has passed. For a ProgramItem, the title and station logo come
 * from the stream model's category, and the rest comes from the episode itself. Instance state
 * goes to Bridge on save and is cleared on destroy.
 */
package com.ixsavel.radio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.livefront.bridge.Bridge;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.dto.Category;
import com.ixsavel.radio.dto.LiveProgram;
import com.ixsavel.radio.dto.PlayableItem;
import com.ixsavel.radio.dto.ProgramItem;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.helpers.DeviceHelper;
import com.ixsavel.radio.helpers.ImageUrlHelper;
import com.ixsavel.radio.helpers.MtgImageLoader;
import com.ixsavel.radio.widgets.SlidingUpPanelLayout;

import java.util.Calendar;

public class RadioPlayerViewPagerItem extends Fragment implements SlidingUpPanelLayout.PanelSlideListener {

    public static final String KEY_STATION_IMAGE = "station_image";
    public static final String KEY_CURRENT_PLAYING_IMAGE = "current_playing_image";
    public static final String KEY_PROGRAMME_NAME = "programme_name";
    public static final String KEY_ARTIST_AND_SONG_NAME = "artist_and_song_name";
    public static final String KEY_INFO_TITLE = "info_name";
    public static final String KEY_INFO_DESCRIPTION = "info_description";
    /**
     * Holds a hex color without a leading '#', because onCreateView adds it before parsing.
     */
    public static final String KEY_TOP_BAR_COLOR = "top_bar_bg_color";

    /**
     * Holds the player face and the information face, and toggleInfoView flips between them.
     */
    @BindView(R.id.radioplayer_viewswitcher)
    ViewSwitcher mViewSwitcher;
    @BindView(R.id.radioplayer_topbar_imageview_station)
    SimpleDraweeView mTopBarStationImageView;
    @BindView(R.id.radioplayer_imageview_programme)
    SimpleDraweeView mProgrammeImageView;
    @BindView(R.id.radioplayer_title)
    TextView radioPlayerTitle;
    @BindView(R.id.radioplayer_subtitle)
    TextView radioPlayerSubtitle;
    @BindView(R.id.radioplayer_information_title_textview)
    TextView informationTitle;
    @BindView(R.id.radioplayer_information_subtitle_textview)
    TextView informationSubtitle;
    @BindView(R.id.radioplayer_relativelayout_top_bar)
    View topBar;

    /**
     * Only RadioStation and ProgramItem fill the bundle. Any other item leaves it empty, so the
     * text views fall back to empty strings and the bar to black.
     */
    public static RadioPlayerViewPagerItem newInstance(PlayableItem playableItem) {
        RadioPlayerViewPagerItem fragment = new RadioPlayerViewPagerItem();
        Bundle args = new Bundle();
        if (playableItem instanceof RadioStation) {
            RadioStation radioStation = (RadioStation) playableItem;
            // The program name is written twice, as the page title and as the information title.
            args.putString(KEY_PROGRAMME_NAME, radioStation.getCurrentProgram().getProgramName());
            args.putString(KEY_ARTIST_AND_SONG_NAME, getCurrentArtistSongString(radioStation));
            args.putString(KEY_CURRENT_PLAYING_IMAGE, getCurrentPlayingImageName(radioStation));
            args.putString(KEY_STATION_IMAGE, radioStation.getStationLogo());
            args.putString(KEY_TOP_BAR_COLOR, radioStation.getStationSkin().getPlayerBarColor());
            args.putString(KEY_INFO_TITLE, radioStation.getCurrentProgram().getProgramName());
            args.putString(KEY_INFO_DESCRIPTION, radioStation.getCurrentProgram().getProgramDescription());
        } else if (playableItem instanceof ProgramItem) {
            // When the stream model has no category, the programme name and station image are not
            // stored, so the title later falls back to an empty string.
            Category category = MtgRadioApplication.getApplication().getStreamModel().getCategory();
            if (category != null) {
                args.putString(KEY_PROGRAMME_NAME, category.getTitle());
                args.putString(KEY_STATION_IMAGE, category.getStationLogo());
            }
            args.putString(KEY_ARTIST_AND_SONG_NAME, playableItem.getName());
            args.putLong("key_station_id", ((ProgramItem) playableItem).getProgramId());
            args.putString(KEY_CURRENT_PLAYING_IMAGE, getEpisodeImageName((ProgramItem) playableItem));
            args.putString(KEY_TOP_BAR_COLOR, playableItem.getStationSkin().getPlayerBarColor());
            args.putString(KEY_INFO_TITLE, playableItem.getName());
            args.putString(KEY_INFO_DESCRIPTION, playableItem.getDescription());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_radioplayer_viewpager_item, container, false);
        ButterKnife.bind(this, v);
        // A missing color defaults to "000000", which becomes "#000000" (opaque black).
        // Color.parseColor throws IllegalArgumentException if the stored string is not a valid hex
        // color.
        String colorString = getArguments().getString(KEY_TOP_BAR_COLOR, "000000");
        topBar.setBackgroundColor(Color.parseColor("#" + colorString));
        radioPlayerTitle.setText(getArguments().getString(KEY_PROGRAMME_NAME, ""));
        radioPlayerSubtitle.setText(getArguments().getString(KEY_ARTIST_AND_SONG_NAME, ""));
        informationTitle.setText(getArguments().getString(KEY_INFO_TITLE, ""));
        informationSubtitle.setText(getArguments().getString(KEY_INFO_DESCRIPTION, ""));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // load top bar image
        int topBarHeight = getResources().getDimensionPixelSize(R.dimen.fragment_radio_player_header_height);
        // The station logo is resolved at list-icon size, whatever the top bar's height is.
        String imageUrl = ImageUrlHelper.getImageUrl(getArguments().getString(KEY_STATION_IMAGE), ImageUrlHelper.getListIconSize());
        mTopBarStationImageView.setImageURI(imageUrl);

        // load image
        String programmeImageUrl = "";
        // A URL is built only when an image name is present; otherwise the view is given an empty
        // string.
        if (!TextUtils.isEmpty(getArguments().getString(KEY_CURRENT_PLAYING_IMAGE))){
            int imageWidth = DeviceHelper.getDeviceWidth(view.getContext());
            // Screen width is used for both dimensions, so the request is square, e.g. 1080 by
            // 1080 on a 1080-pixel-wide screen.
            programmeImageUrl = MtgImageLoader.getCompleteImageUrl(getArguments().getString(KEY_CURRENT_PLAYING_IMAGE), imageWidth, imageWidth);
        }
        mProgrammeImageView.setImageURI(programmeImageUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * ViewSwitcher wraps around, so with its two children each call alternates between the player
     * and information views.
     */
    public void toggleInfoView() {
        mViewSwitcher.showNext();
    }

    /**
     * Returns "Artist - Title" while the current song is still running, else an empty string.
     * Example: published at 12:00:00 with a run length of 240 gives an end of 12:04:00, so at
     * 12:03 the text is shown and at 12:05 it is empty.
     */
    private static String getCurrentArtistSongString(RadioStation radio) {
        String artistSongString = "";

        long songRunLength = radio.getCurrentSong().getRunLength(); // run length in seconds
        Calendar now = Calendar.getInstance();
        Calendar songEnd = Calendar.getInstance();
        // Date is always of the started song
        if (radio.getCurrentSong().getPublishedAt() != null) {
            songEnd.setTime(radio.getCurrentSong().getPublishedAt());
            // The run length in seconds is narrowed to int for Calendar.add.
            songEnd.add(Calendar.SECOND, (int) songRunLength);
        }
        boolean isFinished = now.after(songEnd);

        if (!isFinished) {
            artistSongString = radio.getCurrentSong().getArtist() + " - " + radio.getCurrentSong().getTitle();
        } else {
            artistSongString = "";
        }

        return artistSongString;
    }

    /**
     * Uses the same end-time check as getCurrentArtistSongString: while the song runs it returns
     * the program logo, and after it ends it returns the list program logo.
     */
    private static String getCurrentPlayingImageName(RadioStation radio) {

        boolean useListImage;
        long songRunLength = radio.getCurrentSong().getRunLength(); // run length in seconds
        Calendar now = Calendar.getInstance();
        Calendar songEnd = Calendar.getInstance();
        // Date is always of the started song
        if (radio.getCurrentSong().getPublishedAt() != null) {
            songEnd.setTime(radio.getCurrentSong().getPublishedAt());
            songEnd.add(Calendar.SECOND, (int) songRunLength);
        }
        boolean isFinished = now.after(songEnd);

        if (!isFinished) {
            useListImage = false;
        } else {
            useListImage = true;
        }

        LiveProgram liveProgram = radio.getCurrentProgram();

        if (useListImage)
            return liveProgram.getListProgramLogo();
        else
            return liveProgram.getProgramLogo();

    }

    /**
     * Prefers the episode's own program image and falls back to the category logo when that is
     * null or empty.
     */
    private static String getEpisodeImageName(ProgramItem currentEpisode) {
        if (!TextUtils.isEmpty(currentEpisode.getProgramImage()))
            return currentEpisode.getProgramImage();
        return currentEpisode.getCategoryLogo();
    }

    /**
     * The panel callbacks do nothing, so sliding the panel does not change this page.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelCollapsed(View panel) {

    }

    @Override
    public void onPanelExpanded(View panel) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bridge.clear(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Bridge writes this fragment's state into the same bundle after the framework has saved
        // its own state.
        Bridge.saveInstanceState(this, outState);
    }

}

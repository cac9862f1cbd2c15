/*
 * Supplies station rows and sticky section headers for a station list, with the data items held by
 * MtgStickyHeadersBaseAdapter and reached through getItem. Each row shows the station's current
 * program, the current song while it is within its run length, station and program images, a
 * gradient from the station skin, and an animated live icon when the row's id equals the id given
 * to setPlayingStation. Headers group rows by getHeaderId: id 0 is the favourites section, and the
 * header at position favouritesCount opens the all-channels section. setHasFavourites does not
 * refresh the list, so its values appear on the next redraw.
 */
package com.ixsavel.radio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsavel.radio.R;
import com.ixsavel.radio.dto.LiveProgram;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.dto.Skin;
import com.ixsavel.radio.dto.SongItem;
import com.ixsavel.radio.fragments.StationListFragment;
import com.ixsavel.radio.helpers.DeviceHelper;
import com.ixsavel.radio.helpers.ImageUrlHelper;

import java.util.Calendar;

/**
 * The type Stations list adapter.
 */
public class StationsListAdapter extends MtgStickyHeadersBaseAdapter<RadioStation> {

    /**
     * True by default, so headers show the edit action until setHasFavourites says otherwise.
     */
    private boolean hasFavourites = true;
    /**
     * Number of favourite rows, which is also the position where getHeaderView labels the
     * all-channels header.
     */
    private int favouritesCount = 0;
    private StationListFragment.AddFavouriteListener mFavouriteListener;

    /**
     * Id of the station whose row shows the live icon; 0 until setPlayingStation is called.
     */
    private long mPlayingStation;

    /**
     * Instantiates a new Stations list adapter.
     *
     * @param listener the listener
     */
    public StationsListAdapter(StationListFragment.AddFavouriteListener listener) {
        this.mFavouriteListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context c = parent.getContext();
        ViewHolder viewHolder;
        final RadioStation currentItem = getItem(position);
        LiveProgram currentProgram;
        View view;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Rows are recycled with their ViewHolder in the tag; a new row is inflated only when no
        // view is offered.
        if (convertView == null) {
            view = inflater.inflate(R.layout.stationslist_list_item, null);
            viewHolder = new ViewHolder(view);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        currentProgram = currentItem.getCurrentProgram();
        SongItem currentSong = currentItem.getCurrentSong();
        Skin stationSkin = currentItem.getStationSkin();
        long playingStation = currentItem.getId();
        boolean animate = false;
        if (currentItem.getId() != playingStation) {
            animate = true;
        }

        // getCurrentProgram and getCurrentSong are read without null checks, so every station must
        // carry both.
        viewHolder.currentProgramTextView.setText(currentProgram.getProgramName());
        // The song ends at publishedAt plus runLength seconds; e.g. published at 12:00:00 with 180
        // seconds ends at 12:03:00, so at 12:04 the text is blank and at 12:02 it reads "Artist -
        // Title". With no publishedAt, calEnd keeps its creation time, which is not before calNow,
        // so the song text is shown.
        long secs = currentItem.getCurrentSong().getRunLength();
        Calendar calNow = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        if(currentItem.getCurrentSong().getPublishedAt() != null) {
            calEnd.setTime(currentItem.getCurrentSong().getPublishedAt());
            calEnd.add(Calendar.SECOND, (int) secs);
        }
        String playedSongStr = null;
        if (calNow.after(calEnd))
            playedSongStr = "";
        else
            playedSongStr = makeSongString(currentSong);

        if (!playedSongStr.isEmpty())
            viewHolder.currentSongTextView.setText(playedSongStr);
        else
            viewHolder.currentSongTextView.setText("");

        //Get the optimal image size for the screen
        int stationImageHeightDimensionID = c.getResources().getDimensionPixelSize(R.dimen.stationslist_imageview_station_width);
        int stationImageDimensionID = c.getResources().getDimensionPixelSize(R.dimen.stationslist_imageview_station_height);
        int deviceWidth = DeviceHelper.getDeviceWidth(c);
        int programImageDimensionID = c.getResources().getDimensionPixelSize(R.dimen.program_image_height);

        // Station and program images are requested at sizes from dimension resources, with the
        // device width passed for the program image.
        String stationUrl = ImageUrlHelper.getCompleteImageUrl(currentItem.getLogoPadding(),
                stationImageDimensionID, stationImageHeightDimensionID);
        //Add the program url too.
        String programUrl = ImageUrlHelper.getCompleteImageUrl(currentProgram.getListProgramLogo(),
                programImageDimensionID, deviceWidth);
        // An empty program url shows a bundled fallback drawable instead of loading through
        // Fresco.
        if(programUrl.isEmpty()) {
            viewHolder.currentlyPlayingImageView.setImageResource(R.drawable.img_fallback_live_overview_cell);
        }
        else {
            viewHolder.currentlyPlayingImageView.setImageURI(programUrl);
        }
        viewHolder.stationImageView.setImageURI(stationUrl);

        // The live icon drawable must be an AnimationDrawable. It is started on the playing row
        // and stopped on others, because a recycled row keeps the animation state of its previous
        // station.
        if (currentItem.getId() == mPlayingStation) {
            ((AnimationDrawable) viewHolder.liveIcon.getDrawable()).start();
            viewHolder.liveIconContainer.setVisibility(View.VISIBLE);
        }
        else {
            ((AnimationDrawable) viewHolder.liveIcon.getDrawable()).stop();
            viewHolder.liveIconContainer.setVisibility(View.GONE);
        }

        //Paint overlay
        String firstHex = stationSkin.getGradientTopColor();
        String secondHex = stationSkin.getGradientBottomColor();

        // Skin colours are hex digits without '#'; e.g. top "FF0000" and bottom "0000FF" give a
        // red-to-blue fill from top-left to bottom-right. Color.parseColor throws on malformed
        // values.
        GradientDrawable gradientDrawable =new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{Color.parseColor("#"+ firstHex), Color.parseColor("#"+ secondHex)});
        viewHolder.gradientOverlayImageView.setImageDrawable(gradientDrawable);

        if (animate) {
            view.startAnimation(AnimationUtils.loadAnimation(parent.getContext(),
                    android.R.anim.fade_in));
        }

        return view;
    }

    /**
     * Sets has favourites.
     *
     * @param hasFavourites  the has favourites
     * @param favouriteCount the favourite count
     */
    public void setHasFavourites(boolean hasFavourites, int favouriteCount) {
        // This only stores the values; the list must be refreshed for headers to change.
        this.hasFavourites = hasFavourites;
        this.favouritesCount = favouriteCount;
    }

    /**
     * Make song string string.
     *
     * @param lastSong the last song
     * @return the string
     */
    private String makeSongString(final SongItem lastSong) {
        // Builds "Artist - Title"; a missing title gives just the artist, and a missing artist
        // gives an empty string even when a title exists, e.g. artist "A" with empty title gives
        // "A".
        StringBuffer songBuff = new StringBuffer("");

        if (lastSong != null) {
            if (!TextUtils.isEmpty(lastSong.getArtist())) {
                songBuff.append(lastSong.getArtist());
                if (!TextUtils.isEmpty(lastSong.getTitle())) {
                    songBuff.append(" - ");
                    songBuff.append(lastSong.getTitle());
                }
            }
        }
        return songBuff.toString();
    }

    /**
     * Set the playing station if found on list.
     *
     * @param stationId the playing station's id
     */
    public void setPlayingStation(long stationId) {
        mPlayingStation = stationId;
        // Redraws every row so the previous playing row loses its live icon and the new one gains
        // it.
        notifyDataSetChanged();
    }

    /**
     * Get playing station.
     *
     * @return Playing station's id.
     */
    public long getPlayingStation() { return mPlayingStation; }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A new listener is made for each header; it only forwards clicks to mFavouriteListener,
        // which must be non-null.
        final View.OnClickListener FAVORITE_CLICK_LISTENER = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFavouriteListener.onAddFavoritesButtonClicked();
            }
        };
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view;
        // Headers are always inflated fresh and convertView is never reused, so each call builds a
        // new holder.
        view = inflater.inflate(R.layout.channel_picker_favourite_header, null);
        final HeaderViewHolder viewHolder = new HeaderViewHolder(view);
        view.setTag(viewHolder);

        // The button starts hidden and is shown only by the branches below; a header matching
        // neither branch gets no title set and keeps the layout's default text.
        viewHolder.addFavourites.setVisibility(View.GONE);
        RadioStation rs = getItem(position);
        // Header id 0 marks the favourites section, where the button reads edit when favourites
        // exist and add otherwise.
        if (rs.getHeaderId() == 0) {
            viewHolder.headerTitle.setText(R.string.favourites_header_title);
            viewHolder.addFavourites.setVisibility(View.VISIBLE);
            int favouriteText = hasFavourites ? R.string.favorites_action_edit : R.string.favourites_add_favourites_button;
            viewHolder.addFavourites.setText(favouriteText);
        } else if (position == favouritesCount) {
            viewHolder.headerTitle.setText(R.string.favourites_all_channels);
            int visBool = hasFavourites ? View.GONE : View.VISIBLE;
            viewHolder.addFavourites.setVisibility(visBool);
        }
        viewHolder.addFavourites.setOnClickListener(FAVORITE_CLICK_LISTENER);
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows sharing a header id are grouped under one sticky header, and the favourites group
        // uses id 0.
        return getItem(position).getHeaderId();
    }


    /**
     * A view holder pattern.
     */
    static class ViewHolder {

        /**
         * Row views bound from stationslist_list_item; ButterKnife.bind fails if any id is absent.
         */
        @BindView(R.id.station_current_song)
        public TextView currentSongTextView;
        @BindView(R.id.station_program_name)
        public TextView currentProgramTextView;
        @BindView(R.id.stationlist_imageview_logo)
        public SimpleDraweeView stationImageView;
        @BindView(R.id.stationlist_now_playing)
        public SimpleDraweeView currentlyPlayingImageView;
        @BindView(R.id.stationlist_gradient_overlay)
        public ImageView gradientOverlayImageView;

        @BindView(R.id.live_icon_container)
        public View liveIconContainer;
        @BindView(R.id.live_icon)
        public ImageView liveIcon;


        /**
         * Instantiates a new View holder.
         *
         * @param view the view
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The type Header view holder.
     */
    static class HeaderViewHolder {
        /**
         * The Header title.
         */
        @BindView(R.id.tv_favourites_channels_header_title)
        public TextView headerTitle;

        /**
         * The Add favourites.
         */
        @BindView(R.id.tv_add_favourites)
        public TextView addFavourites;

        /**
         * Instantiates a new Header view holder.
         *
         * @param view the view
         */
        public HeaderViewHolder(View view) {
            // Binds both header views from channel_picker_favourite_header, failing if either id
            // is absent.
            ButterKnife.bind(this, view);
        }
    }


}

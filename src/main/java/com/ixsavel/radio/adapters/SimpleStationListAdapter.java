/*
 * Shows radio stations as rows with a name and a logo, on top of a base adapter that holds the
 * items. getView recycles rows through a holder kept in the view tag. It loads each logo from a
 * URL sized for list icons and alternates dark and light backgrounds by position.
 */
package com.ixsavel.radio.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsavel.radio.R;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.helpers.ImageUrlHelper;

/**
 * Adapter for a very simple ListView which displays a station name and its logo.
 */
public class SimpleStationListAdapter extends MtgBaseAdapter<RadioStation> {

    @Override
    public long getItemId(int position) {
        // Uses the station's own id, so ids follow the station rather than its position.
        return getItem(position).getId();
    }

    static class ViewHolder {
        @BindView(R.id.stationslist_simple_imageview_station)
        public SimpleDraweeView stationImageView;
        @BindView(R.id.stationslist_simple_textview_station_name)
        public TextView stationNameTextView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stationslist_simple_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Every row inflated here gets its holder set in the branch above, so a recycled view
            // always has one.
            holder = (ViewHolder) convertView.getTag();
        }
        final RadioStation data = getItem(position);
        holder.stationNameTextView.setText(data.getName());
        String imageUrl = ImageUrlHelper.getImageUrl(data.getStationLogo(), ImageUrlHelper.getListIconSize());
        holder.stationImageView.setImageURI(imageUrl);
        // Even positions get the dark background and odd ones the light one, so row 3 is light.
        // The background is set on every bind, so a recycled row never keeps its old background.
        convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.dark_list_item_selector : R.drawable.light_list_item_selector);
        return convertView;
    }
}

package com.ixsavel.radio.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsavel.radio.R;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.helpers.ImageUrlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The stations to choose the favourite channels from: a tap on a row checks or unchecks it, and
 * the favourites are kept in the order they were chosen.
 */
public class FavouritesSelectionAdapter extends BaseAdapter {

    private final ArrayList<RadioStation> mStations;
    private final ArrayList<Long> mFavourites;

    public FavouritesSelectionAdapter(ArrayList<RadioStation> stations, ArrayList<Long> favourites) {
        mStations = stations;
        mFavourites = favourites;
    }

    /**
     * @return the ids of the favourite stations, in the order chosen
     */
    public List<Long> getFavourites() {
        return mFavourites;
    }

    @Override
    public int getCount() {
        return mStations.size();
    }

    @Override
    public RadioStation getItem(int position) {
        return mStations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.favourites_selection_list_item, parent, false);
        }
        final RadioStation station = getItem(position);
        SimpleDraweeView logo = convertView.findViewById(R.id.favourites_selection_logo);
        TextView name = convertView.findViewById(R.id.favourites_selection_name);
        CheckBox checkBox = convertView.findViewById(R.id.favourites_selection_checkbox);

        name.setText(station.getName());
        logo.setImageURI(ImageUrlHelper.getImageUrl(station.getStationLogo(), ImageUrlHelper.getListIconSize()));
        checkBox.setChecked(mFavourites.contains(station.getId()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFavourites.contains(station.getId())) {
                    mFavourites.remove(station.getId());
                } else {
                    mFavourites.add(station.getId());
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}

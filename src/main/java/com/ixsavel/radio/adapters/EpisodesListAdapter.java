package com.ixsavel.radio.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.dto.ProgramItem;
import com.ixsavel.radio.fragments.EpisodeDetailFragment;
import com.ixsavel.radio.helpers.DateHelper;
import com.ixsavel.radio.helpers.FavoriteContentHelper;
import com.ixsavel.radio.interfaces.FavoritesDataChanged;

/**
 * The episodes of a programme, or the favourite episodes: name, date, duration and how much has
 * been played; with favourites enabled each row adds or removes the episode from the favourites,
 * and in edit mode each row can be removed from them.
 */
public class EpisodesListAdapter extends MtgBaseAdapter<ProgramItem> {

    private final FavoriteContentHelper mFavoriteHelper;
    private final boolean mFavouriteEnabled;
    private boolean mEditMode;
    private FavoritesDataChanged mFavoritesDataChanged;

    public EpisodesListAdapter(FavoriteContentHelper favoriteHelper, boolean favouriteEnabled) {
        mFavoriteHelper = favoriteHelper;
        mFavouriteEnabled = favouriteEnabled;
    }

    public void enableEditMode(boolean enable, FavoritesDataChanged favoritesDataChanged) {
        mEditMode = enable;
        mFavoritesDataChanged = favoritesDataChanged;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.episodes_list_item, parent, false);
        }
        final ProgramItem item = getItem(position);
        TextView name = convertView.findViewById(R.id.episodes_list_item_name);
        TextView date = convertView.findViewById(R.id.episodes_list_item_date);
        TextView duration = convertView.findViewById(R.id.episodes_list_item_duration);
        ProgressBar progress = convertView.findViewById(R.id.episodes_list_item_progress);
        CheckBox favourite = convertView.findViewById(R.id.episodes_list_item_favourite);
        ImageButton remove = convertView.findViewById(R.id.episodes_list_item_remove);

        name.setText(item.getName());
        date.setText(DateHelper.getDesiredFormattedDate(item.getParsedPublishDate()));
        duration.setText(item.getDuration() > 0 ? MtgRadioApplication.getAppContext().getString(R.string.minutes,
                EpisodeDetailFragment.getDateFromMillis(item.getDuration() * 1000L)) : "");

        // played time: position in ms, -1 once (nearly) all played
        long durationMs = item.getDuration() * 1000L;
        progress.setMax(100);
        if (item.getPlayedTime() == -1) {
            progress.setProgress(100);
        } else if (durationMs > 0) {
            progress.setProgress((int) (item.getPlayedTime() * 100 / durationMs));
        } else {
            progress.setProgress(0);
        }
        progress.setVisibility(item.getPlayedTime() != 0 ? View.VISIBLE : View.INVISIBLE);

        favourite.setVisibility(mFavouriteEnabled && !mEditMode ? View.VISIBLE : View.GONE);
        favourite.setChecked(mFavouriteEnabled && mFavoriteHelper.getDataBaseHelper().contains(item.getId()));
        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    mFavoriteHelper.addFavorite(item);
                } else {
                    mFavoriteHelper.removeFavorite(item.getId());
                }
            }
        });

        remove.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFavoriteHelper.removeFavorite(item.getId());
                mObjectList.remove(item);
                notifyDataSetChanged();
                if (mFavoritesDataChanged != null) {
                    if (mObjectList.isEmpty()) {
                        mFavoritesDataChanged.onEmpty();
                    } else {
                        mFavoritesDataChanged.onData();
                    }
                }
            }
        });
        return convertView;
    }
}

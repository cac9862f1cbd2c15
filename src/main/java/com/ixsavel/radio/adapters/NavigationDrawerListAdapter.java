/*
 * Feeds a list of navigation items to the drawer list and highlights the one whose tag matches the
 * last selection passed to onNavigation. Each selection stores the tag and asks the list to
 * redraw, so getView recomputes every visible row. Only the matching row gets the visible
 * indicator and the active icon. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.ixsavel.radio.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixsavel.radio.R;
import com.ixsavel.radio.enums.NavigationItem;
import com.ixsavel.radio.helpers.NavigationReceiver;

import java.util.ArrayList;

public class NavigationDrawerListAdapter extends BaseAdapter implements NavigationReceiver.OnNavigationListener {

    private String mSelectedItem;
    private ArrayList<NavigationItem> mNavigationItems;

    public NavigationDrawerListAdapter(ArrayList<NavigationItem> navigationItems) {
        mNavigationItems = navigationItems;
    }

    @Override
    public void onNavigation(String item) {
        // Selection is kept as a tag string, not a position, so it stays correct if the item list
        // is reordered; until the first call it is null and no row matches.
        mSelectedItem = item;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNavigationItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mNavigationItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move with the items if the list changes.
        return position;
    }

    static class ViewHolder {
        @BindView(R.id.drawer_item_text)
        public TextView itemTitle;
        @BindView(R.id.drawer_item_image)
        public ImageView image;
        @BindView(R.id.drawer_selected_indicator)
        public View selectedIndicator;

        private ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavigationItem navigationItem = mNavigationItems.get(position);
        ViewHolder vh;
        if (convertView != null) {
            // Every row built by this adapter gets its holder set in the else branch, so a
            // recycled row always carries one.
            vh = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }
        // The indicator and the icon use the same tag test; INVISIBLE still reserves the
        // indicator's space, so row layout does not shift when the selection changes.
        vh.selectedIndicator.setVisibility(navigationItem.getTag().equals(mSelectedItem) ? View.VISIBLE : View.INVISIBLE);
        vh.itemTitle.setText(navigationItem.getStringRes());
        vh.image.setImageResource(navigationItem.getTag().equals(mSelectedItem) ? navigationItem.getActiveDrawableRes() : navigationItem.getDrawableRes());
        return convertView;
    }


}

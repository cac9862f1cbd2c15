/*
 * Binds the header title and add-favourites TextViews of a StationsListAdapter.HeaderViewHolder to
 * views under a source view, and nulls them on unbind. Both views are required, so a layout
 * lacking either id fails at construction; a second unbind throws because the target is already
 * cleared.
 */
package com.ixsavel.radio.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixsavel.radio.R;

public class StationsListAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private StationsListAdapter.HeaderViewHolder target;

  public StationsListAdapter$HeaderViewHolder_ViewBinding(StationsListAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.tv_favourites_channels_header_title, "field 'headerTitle'", TextView.class);
    target.addFavourites = Utils.findRequiredViewAsType(source, R.id.tv_add_favourites, "field 'addFavourites'", TextView.class);
  }

  @Override
  public void unbind() {
    StationsListAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerTitle = null;
    target.addFavourites = null;
  }
}

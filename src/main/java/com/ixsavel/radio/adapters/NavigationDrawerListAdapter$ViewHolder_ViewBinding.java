/*
 * Binds the three view fields of a navigation drawer row holder, looking each one up by id in the
 * row and throwing if a view is absent or of the wrong type. unbind nulls those fields again and
 * can succeed only once.
 */
package com.ixsavel.radio.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixsavel.radio.R;

public class NavigationDrawerListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NavigationDrawerListAdapter.ViewHolder target;

  public NavigationDrawerListAdapter$ViewHolder_ViewBinding(NavigationDrawerListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.drawer_item_text, "field 'itemTitle'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.drawer_item_image, "field 'image'", ImageView.class);
    target.selectedIndicator = Utils.findRequiredView(source, R.id.drawer_selected_indicator, "field 'selectedIndicator'");
  }

  @Override
  public void unbind() {
    NavigationDrawerListAdapter.ViewHolder target = this.target;
    // Clearing target first means a second unbind finds null and throws instead of silently
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.image = null;
    target.selectedIndicator = null;
  }
}

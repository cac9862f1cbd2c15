/*
 * Binds a simple station row holder's logo view and name view by id, throwing if either is absent
 * or of the wrong type. unbind clears both fields and throws on a second call, because the target
 * is nulled on the first one.
 */
package com.ixsavel.radio.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsavel.radio.R;

public class SimpleStationListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SimpleStationListAdapter.ViewHolder target;

  public SimpleStationListAdapter$ViewHolder_ViewBinding(SimpleStationListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.stationImageView = Utils.findRequiredViewAsType(source, R.id.stationslist_simple_imageview_station, "field 'stationImageView'", SimpleDraweeView.class);
    target.stationNameTextView = Utils.findRequiredViewAsType(source, R.id.stationslist_simple_textview_station_name, "field 'stationNameTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SimpleStationListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled before the fields, so any later unbind fails the null check above.
    this.target = null;

    target.stationImageView = null;
    target.stationNameTextView = null;
  }
}

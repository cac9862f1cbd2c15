/*
 * Fills the seven view fields of a StationsListAdapter.ViewHolder from a row view and clears them
 * on unbind. Construction must come first, and unbind may run only once, since it clears the
 * target and throws if called again.
 */
package com.ixsavel.radio.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsavel.radio.R;

public class StationsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StationsListAdapter.ViewHolder target;

  public StationsListAdapter$ViewHolder_ViewBinding(StationsListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.currentSongTextView = Utils.findRequiredViewAsType(source, R.id.station_current_song, "field 'currentSongTextView'", TextView.class);
    target.currentProgramTextView = Utils.findRequiredViewAsType(source, R.id.station_program_name, "field 'currentProgramTextView'", TextView.class);
    // Both image fields are SimpleDraweeView, so the row layout must use that class at these ids
    // or the typed lookup fails.
    target.stationImageView = Utils.findRequiredViewAsType(source, R.id.stationlist_imageview_logo, "field 'stationImageView'", SimpleDraweeView.class);
    target.currentlyPlayingImageView = Utils.findRequiredViewAsType(source, R.id.stationlist_now_playing, "field 'currentlyPlayingImageView'", SimpleDraweeView.class);
    target.gradientOverlayImageView = Utils.findRequiredViewAsType(source, R.id.stationlist_gradient_overlay, "field 'gradientOverlayImageView'", ImageView.class);
    // The live icon container is looked up without a type check because the holder field is a
    // plain View; its child icon below must be an ImageView.
    target.liveIconContainer = Utils.findRequiredView(source, R.id.live_icon_container, "field 'liveIconContainer'");
    target.liveIcon = Utils.findRequiredViewAsType(source, R.id.live_icon, "field 'liveIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    StationsListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.currentSongTextView = null;
    target.currentProgramTextView = null;
    target.stationImageView = null;
    target.currentlyPlayingImageView = null;
    target.gradientOverlayImageView = null;
    target.liveIconContainer = null;
    target.liveIcon = null;
  }
}

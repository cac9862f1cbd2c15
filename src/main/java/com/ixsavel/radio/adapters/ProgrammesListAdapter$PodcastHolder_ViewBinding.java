package com.ixsavel.radio.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsavel.radio.R;

/**
 * Binds the podcast row's name and logo views. The ids are shared with the programme row layout.
 */
public class ProgrammesListAdapter$PodcastHolder_ViewBinding implements Unbinder {
  private ProgrammesListAdapter.PodcastHolder target;

  public ProgrammesListAdapter$PodcastHolder_ViewBinding(ProgrammesListAdapter.PodcastHolder target, View source) {
    this.target = target;

    target.programNameTextView = Utils.findRequiredViewAsType(source, R.id.programmelist_textview_program_name, "field 'programNameTextView'", TextView.class);
    // Throws if the view is missing or is not a SimpleDraweeView, so the podcast layout must keep
    // this id and type.
    target.stationImageView = Utils.findRequiredViewAsType(source, R.id.programmelist_imageview_station, "field 'stationImageView'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
    ProgrammesListAdapter.PodcastHolder target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.programNameTextView = null;
    target.stationImageView = null;
  }
}

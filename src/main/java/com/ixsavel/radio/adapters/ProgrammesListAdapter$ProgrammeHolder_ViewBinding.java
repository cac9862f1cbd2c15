package com.ixsavel.radio.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsavel.radio.R;

/**
 * Binds the four programme row views into a ProgrammeHolder and clears them on unbind.
 */
public class ProgrammesListAdapter$ProgrammeHolder_ViewBinding implements Unbinder {
  private ProgrammesListAdapter.ProgrammeHolder target;

  public ProgrammesListAdapter$ProgrammeHolder_ViewBinding(ProgrammesListAdapter.ProgrammeHolder target,
      View source) {
    this.target = target;

    // Every lookup is required. A layout missing any of these ids, or using another view type,
    // fails when the row is first created.
    target.programNameTextView = Utils.findRequiredViewAsType(source, R.id.programmelist_textview_program_name, "field 'programNameTextView'", TextView.class);
    target.episodeCountTextView = Utils.findRequiredViewAsType(source, R.id.programmelist_textview_episodecount, "field 'episodeCountTextView'", TextView.class);
    target.programDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.programmelist_textview_program_description, "field 'programDescriptionTextView'", TextView.class);
    target.stationImageView = Utils.findRequiredViewAsType(source, R.id.programmelist_imageview_station, "field 'stationImageView'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
    ProgrammesListAdapter.ProgrammeHolder target = this.target;
    // Clearing target before the fields makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row views.
    target.programNameTextView = null;
    target.episodeCountTextView = null;
    target.programDescriptionTextView = null;
    target.stationImageView = null;
  }
}

package com.ixsavel.radio.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixsavel.radio.R;

/**
 * Binds the sticky header's letter view into a HeaderViewHolder and clears it on unbind.
 */
public class ProgrammesListAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private ProgrammesListAdapter.HeaderViewHolder target;

  public ProgrammesListAdapter$HeaderViewHolder_ViewBinding(ProgrammesListAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    // Throws if the header layout lacks this id or the view is not a TextView.
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.stickyheaderslistview_header_textview, "field 'headerTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ProgrammesListAdapter.HeaderViewHolder target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerTextView = null;
  }
}

/*
 * Binds the fragment's list and grid to the views with those ids in the given root, on top of the
 * superclass bindings; a view that is missing or of another type fails when binding. Unbinding
 * clears both fields and then the superclass's.
 */
package com.ixsavel.radio.fragments;

import android.view.View;
import android.widget.GridView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.ixsavel.radio.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ProgramsListFragment_ViewBinding extends MtgFragment_ViewBinding {
  private ProgramsListFragment target;

  @UiThread
  public ProgramsListFragment_ViewBinding(ProgramsListFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", StickyListHeadersListView.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.podcasts_grid, "field 'mGridView'", GridView.class);
  }

  @Override
  public void unbind() {
    ProgramsListFragment target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mGridView = null;

    super.unbind();
  }
}

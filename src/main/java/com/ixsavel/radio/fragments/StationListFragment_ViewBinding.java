/*
 * Binds the fragment's mListView to the required R.id.listView view after the parent binding runs,
 * and on unbind clears that field before the parent's unbind.
 */
package com.ixsavel.radio.fragments;

import android.view.View;

import butterknife.internal.Utils;

import com.ixsavel.radio.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StationListFragment_ViewBinding extends MtgFragment_ViewBinding {
  private StationListFragment target;

  public StationListFragment_ViewBinding(StationListFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", StickyListHeadersListView.class);
  }

  @Override
  public void unbind() {
    StationListFragment target = this.target;
    // Nulling target on the first unbind makes any second call throw instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    super.unbind();
  }
}

package com.ixsavel.radio.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.ixsavel.radio.R;

public class EpisodeListFragment_ViewBinding extends MtgFragment_ViewBinding {
  private EpisodeListFragment target;

  public EpisodeListFragment_ViewBinding(EpisodeListFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    EpisodeListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    super.unbind();
  }
}

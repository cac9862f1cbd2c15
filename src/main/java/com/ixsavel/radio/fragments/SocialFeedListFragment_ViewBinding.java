/*
 * Looks up three required views in the source by id and stores them in the fragment's list and
 * program-header fields after the parent binding has run. unbind nulls those fields and then lets
 * the parent clear its own.
 */
package com.ixsavel.radio.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsavel.radio.R;
import com.ixsavel.radio.views.TimelineListView;

public class SocialFeedListFragment_ViewBinding extends MtgFragment_ViewBinding {
  private SocialFeedListFragment target;

  public SocialFeedListFragment_ViewBinding(SocialFeedListFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.socialfeed_listview, "field 'mListView'", TimelineListView.class);
    target.programHeaderOverlay = Utils.findRequiredViewAsType(source, R.id.socialfeed_programheader_gradient_overlay, "field 'programHeaderOverlay'", ImageView.class);
    target.programHeaderNowPlaying = Utils.findRequiredViewAsType(source, R.id.socialfeed_programheader_now_playing, "field 'programHeaderNowPlaying'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
    SocialFeedListFragment target = this.target;
    // Clearing target on the first call makes a second unbind throw instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.programHeaderOverlay = null;
    target.programHeaderNowPlaying = null;

    super.unbind();
  }
}

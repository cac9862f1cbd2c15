/*
 * Wires the six view fields of a SocialFeedAdapter.SocialListItemHolder to views found by id under
 * a source view, and clears them again on unbind. The constructor must run first, and unbind may
 * run only once: a second call finds no target and throws.
 */
package com.ixsavel.radio.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixsavel.radio.R;

public final class SocialFeedAdapter$SocialListItemHolder_ViewBinding implements Unbinder {
  private SocialFeedAdapter.SocialListItemHolder target;

  public SocialFeedAdapter$SocialListItemHolder_ViewBinding(SocialFeedAdapter.SocialListItemHolder target,
      View source) {
    this.target = target;

    // Each lookup is required, so Utils.findRequiredViewAsType fails if the id is absent from the
    // source view or the view is not of the given class, naming the quoted field in its message.
    target.contentHolder = Utils.findRequiredViewAsType(source, R.id.socialfeed_item_content, "field 'contentHolder'", RelativeLayout.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.socialfeed_headeritem_layout, "field 'headerLayout'", RelativeLayout.class);
    target.coverArtImage = Utils.findRequiredViewAsType(source, R.id.socialfeed_header_coverart, "field 'coverArtImage'", ImageView.class);
    target.artistText = Utils.findRequiredViewAsType(source, R.id.socialfeed_header_artist_text, "field 'artistText'", TextView.class);
    target.songText = Utils.findRequiredViewAsType(source, R.id.socialfeed_header_song_text, "field 'songText'", TextView.class);
    target.timeText = Utils.findRequiredViewAsType(source, R.id.socialfeed_header_timestamp_text, "field 'timeText'", TextView.class);
  }

  @Override
  public void unbind() {
    SocialFeedAdapter.SocialListItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so a repeated unbind throws instead of
    // running again.
    this.target = null;

    target.contentHolder = null;
    target.headerLayout = null;
    target.coverArtImage = null;
    target.artistText = null;
    target.songText = null;
    target.timeText = null;
  }
}

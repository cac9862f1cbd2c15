/*
 * Binds the player page fragment's eight view fields to views in its inflated layout by resource
 * id, and nulls them again on unbind. The constructor looks up each id in the source view and
 * casts it to the field's type; a missing view or wrong type fails with an exception whose message
 * names the field. unbind works once, because a second call finds target already null and throws
 * IllegalStateException.
 */
package com.ixsavel.radio.fragments;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsavel.radio.R;

public class RadioPlayerViewPagerItem_ViewBinding implements Unbinder {
  private RadioPlayerViewPagerItem target;

  public RadioPlayerViewPagerItem_ViewBinding(RadioPlayerViewPagerItem target, View source) {
    this.target = target;

    target.mViewSwitcher = Utils.findRequiredViewAsType(source, R.id.radioplayer_viewswitcher, "field 'mViewSwitcher'", ViewSwitcher.class);
    target.mTopBarStationImageView = Utils.findRequiredViewAsType(source, R.id.radioplayer_topbar_imageview_station, "field 'mTopBarStationImageView'", SimpleDraweeView.class);
    target.mProgrammeImageView = Utils.findRequiredViewAsType(source, R.id.radioplayer_imageview_programme, "field 'mProgrammeImageView'", SimpleDraweeView.class);
    target.radioPlayerTitle = Utils.findRequiredViewAsType(source, R.id.radioplayer_title, "field 'radioPlayerTitle'", TextView.class);
    target.radioPlayerSubtitle = Utils.findRequiredViewAsType(source, R.id.radioplayer_subtitle, "field 'radioPlayerSubtitle'", TextView.class);
    target.informationTitle = Utils.findRequiredViewAsType(source, R.id.radioplayer_information_title_textview, "field 'informationTitle'", TextView.class);
    target.informationSubtitle = Utils.findRequiredViewAsType(source, R.id.radioplayer_information_subtitle_textview, "field 'informationSubtitle'", TextView.class);
    // topBar is declared as a plain View, so it is looked up without a type cast.
    target.topBar = Utils.findRequiredView(source, R.id.radioplayer_relativelayout_top_bar, "field 'topBar'");
  }

  @Override
  public void unbind() {
    RadioPlayerViewPagerItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated unbind hit the check above.
    this.target = null;

    target.mViewSwitcher = null;
    target.mTopBarStationImageView = null;
    target.mProgrammeImageView = null;
    target.radioPlayerTitle = null;
    target.radioPlayerSubtitle = null;
    target.informationTitle = null;
    target.informationSubtitle = null;
    target.topBar = null;
  }
}

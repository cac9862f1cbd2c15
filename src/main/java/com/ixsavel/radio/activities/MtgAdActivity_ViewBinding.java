/*
 * Binds MtgAdActivity's loading layout, header and close button by id from a source view. Each
 * lookup throws if its id is absent or the view found has a different type, and unbind sets all
 * three fields back to null.
 */
package com.ixsavel.radio.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixsavel.radio.R;

public class MtgAdActivity_ViewBinding implements Unbinder {
  private MtgAdActivity target;

  @UiThread
  public MtgAdActivity_ViewBinding(MtgAdActivity target) {
    // When no source is given, the search root defaults to the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MtgAdActivity_ViewBinding(MtgAdActivity target, View source) {
    this.target = target;

    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_container, "field 'mLoadingLayout'", RelativeLayout.class);
    target.mHeaderView = Utils.findRequiredViewAsType(source, R.id.header_view, "field 'mHeaderView'", RelativeLayout.class);
    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.btn_close_ad, "field 'mCloseButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    MtgAdActivity target = this.target;
    // Unbinding twice throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingLayout = null;
    target.mHeaderView = null;
    target.mCloseButton = null;
  }
}

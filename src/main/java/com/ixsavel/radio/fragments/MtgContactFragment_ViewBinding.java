package com.ixsavel.radio.fragments;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.ixsavel.radio.R;

public class MtgContactFragment_ViewBinding extends MtgFragment_ViewBinding {
  private MtgContactFragment target;

  public MtgContactFragment_ViewBinding(MtgContactFragment target, View source) {
    super(target, source);

    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.wv_form, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    MtgContactFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;

    super.unbind();
  }
}

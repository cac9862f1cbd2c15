package com.ixsavel.radio.fragments;

import android.view.View;

import butterknife.Unbinder;

import com.ixsavel.radio.R;

public class MtgFragment_ViewBinding implements Unbinder {
  private MtgFragment target;

  public MtgFragment_ViewBinding(MtgFragment target, View source) {
    this.target = target;

    target.mProgressState = source.findViewById(R.id.ProgressState);
    target.mErrorState = source.findViewById(R.id.ErrorState);
    target.mFeedbackStates = source.findViewById(R.id.FeedBackStates);
    target.mNoDataState = source.findViewById(R.id.NoDataState);
    target.mNoFavoriteDataState = source.findViewById(R.id.NoFavoriteDataState);
  }

  @Override
  public void unbind() {
    MtgFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressState = null;
    target.mErrorState = null;
    target.mFeedbackStates = null;
    target.mNoDataState = null;
    target.mNoFavoriteDataState = null;
  }
}

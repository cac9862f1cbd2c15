package com.ixsavel.radio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.livefront.bridge.Bridge;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.exceptions.ServiceException;
import com.ixsavel.radio.interfaces.MtgFragmentInterface;
import com.ixsavel.radio.services.StreamControlStationsServiceImpl;

public abstract class MtgFragment extends Fragment implements MtgFragmentInterface, Response.ErrorListener {
    protected static final String CONTACT_FRAGMENT_TAG = "contact_fragment";
    protected static final String SETTINGS_FRAGMENT_TAG = "settings_fragment";
    protected static final String REPORT_BUG_FRAGMENT_TAG = "report_a_bug_fragment";
    protected static final String PRIVACY_POLICY_FRAGMENT_TAG = "privacy_policy_fragment";
    protected static final String MY_PLAYLIST_FRAGMENT_TAG = "my_playlist_fragment";
    protected static final String LISTEN_FRAGMENT_TAG = "listen_fragment";

    @BindView(R.id.ProgressState)
    View mProgressState;
    @BindView(R.id.ErrorState)
    View mErrorState;
    @BindView(R.id.FeedBackStates)
    View mFeedbackStates;
    @BindView(R.id.NoDataState)
    View mNoDataState;
    @BindView(R.id.NoFavoriteDataState)
    View mNoFavoriteDataState;

    protected enum FeedbackState {
        NONE,
        ERROR,
        PROGRESS,
        NO_DATA,
        NO_FAVORITES_DATA
    }

    public MtgFragment() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        final String title = getTitle();
        final Activity activity = getActivity();

        String drawerTag = getDrawerTag();

        if (activity != null) {
            if (title != null) {
                activity.setTitle(getTitle());
            }

            if(drawerTag != null) {
                Intent intent = new Intent("FOCUSED_FRAGMENT");
                intent.putExtra("TAG", drawerTag);
                LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(activity);
                broadcaster.sendBroadcast(intent);
            }
        }
    }

    void setFeedbackState(FeedbackState feedbackState) {
        setFeedbackState(feedbackState, null);
    }

    void setFeedbackState(FeedbackState feedbackState, int messageText) {
        setFeedbackState(feedbackState, MtgRadioApplication.getAppContext().getString(messageText));
    }

    void setFeedbackState(FeedbackState feedbackState, String messageText) {
        setFeedbackState(feedbackState, messageText, null);
    }

    void setFeedbackState(FeedbackState feedbackState, VolleyError error, View.OnClickListener onStateClickListener) {
        if (error == null || "java.lang.NullPointerException".equals(error.getMessage())) {
            setFeedbackState(feedbackState, MtgRadioApplication.getAppContext().getString(R.string.generic_error), onStateClickListener);
        } else if (isNetworkError(error)) {
            setFeedbackState(feedbackState, MtgRadioApplication.getAppContext().getString(R.string.network_error), onStateClickListener);
        } else {
            setFeedbackState(feedbackState, MtgRadioApplication.getAppContext().getString(R.string.generic_error), onStateClickListener);
        }
    }

    void setFeedbackState(final FeedbackState feedbackState, final String messageText, final View.OnClickListener onStateClickListener) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isAdded()) {
                    if (mFeedbackStates == null) {
                        return;
                    }

                    configureFeedbackState(feedbackState, messageText, onStateClickListener);

                    int newVisibility = FeedbackState.NONE.equals(feedbackState) ? View.GONE : View.VISIBLE;
                    if (newVisibility != mFeedbackStates.getVisibility()) {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), FeedbackState.NONE.equals(feedbackState) ? android.R.anim.fade_out : android.R.anim.fade_in);
                        mFeedbackStates.startAnimation(animation);
                    }
                    mFeedbackStates.setVisibility(newVisibility);
                }
            }
        });
    }

    private void configureFeedbackState(FeedbackState feedbackState, String messageText, View.OnClickListener onStateClickListener) {
        mErrorState.setOnClickListener(null);
        mProgressState.setOnClickListener(null);
        mNoDataState.setOnClickListener(null);

        hideFeedbackState(mErrorState);
        hideFeedbackState(mProgressState);
        hideFeedbackState(mNoDataState);
        hideFeedbackState(mNoFavoriteDataState);

        switch (feedbackState) {
            case ERROR:
                showFeedbackState(mErrorState, messageText);
                mErrorState.setOnClickListener(onStateClickListener);
                break;
            case PROGRESS:
                showFeedbackState(mProgressState, messageText);
                mProgressState.setOnClickListener(onStateClickListener);
                break;
            case NO_DATA:
                showFeedbackState(mNoDataState, messageText);
                mNoDataState.setOnClickListener(onStateClickListener);
                break;
            case NO_FAVORITES_DATA:
                showFeedbackState(mNoFavoriteDataState, messageText);
                mNoFavoriteDataState.setOnClickListener(onStateClickListener);
                break;
        }
    }

    private void hideFeedbackState(final View stateView) {
        if (stateView != null) {
            final ImageView progressIndicator = (ImageView) stateView.findViewById(R.id.StateIndicator);
            if (progressIndicator != null) {
                setAnimating(progressIndicator, false);
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stateView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showFeedbackState(final View state, final String messageText) {
        if (state != null) {
            final ImageView progressIndicator = (ImageView) state.findViewById(R.id.StateIndicator);
            final TextView message = (TextView) state.findViewById(R.id.StateText);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (message != null) {
                        message.setText(TextUtils.isEmpty(messageText) ? "" : messageText);
                    }
                    if (progressIndicator != null) {
                        setAnimating(progressIndicator, true);
                    }

                    state.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void setAnimating(ImageView progressIndicator, boolean isAnimating) {
        Drawable drawable = progressIndicator.getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            if (isAnimating && !animation.isRunning()) {
                animation.start();
            } else {
                animation.stop();
            }
        }
    }

    private boolean isNetworkError(VolleyError error) {
        return error.networkResponse == null;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        setFeedbackState(FeedbackState.ERROR, error, null);
    }

    private void cancelRequests(String tag) {
        StreamControlStationsServiceImpl mServiceAPIHelper = MtgRadioApplication.getApplication().getStationService();
        try {
            mServiceAPIHelper.cancelRequestsTaggedWith(tag);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bridge.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bridge.saveInstanceState(this, outState);
    }

    public String getDrawerTag() {
        return null;
    }

    public String getTitle() {
        return null;
    }
}

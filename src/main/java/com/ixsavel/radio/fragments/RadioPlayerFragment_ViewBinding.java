/*
 * Looks up the player's buttons, seek bar, time labels, sleep countdown, buffering bar and view
 * pager by id in the given root. It assigns them to the player fragment's fields after the
 * superclass bindings. Every lookup is required, so a missing view fails at construction.
 * Unbinding clears each field and then runs the superclass unbind.
 */
package com.ixsavel.radio.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.ixsavel.radio.R;
import com.ixsavel.radio.widgets.RadioPlayerViewPager;

public class RadioPlayerFragment_ViewBinding extends MtgFragment_ViewBinding {
  private RadioPlayerFragment target;

  @UiThread
  public RadioPlayerFragment_ViewBinding(RadioPlayerFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup names its field in the failure message, so a failed binding shows which view was
    // absent.
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.player_seekbar, "field 'mSeekBar'", SeekBar.class);
    target.mForwardButton = Utils.findRequiredViewAsType(source, R.id.player_forward_button, "field 'mForwardButton'", ImageButton.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.player_back_button, "field 'mBackButton'", ImageButton.class);
    target.mTimeStampLeft = Utils.findRequiredViewAsType(source, R.id.player_time_start, "field 'mTimeStampLeft'", TextView.class);
    target.mTimeStampRight = Utils.findRequiredViewAsType(source, R.id.player_end_time, "field 'mTimeStampRight'", TextView.class);
    target.mCollapsedPlayButton = Utils.findRequiredViewAsType(source, R.id.player_topbar_play_pause, "field 'mCollapsedPlayButton'", ToggleButton.class);
    target.mExpandedPlayButton = Utils.findRequiredViewAsType(source, R.id.player_play_button, "field 'mExpandedPlayButton'", ToggleButton.class);
    target.mSleepButton = Utils.findRequiredViewAsType(source, R.id.player_sleep_button, "field 'mSleepButton'", ImageButton.class);
    target.mSleepCountdown = Utils.findRequiredViewAsType(source, R.id.player_sleep_countdown, "field 'mSleepCountdown'", TextView.class);
    target.mInfoButton = Utils.findRequiredViewAsType(source, R.id.player_info_button, "field 'mInfoButton'", ImageView.class);
    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.player_topbar_close, "field 'mCloseButton'", ImageView.class);
    target.mBufferingProgress = Utils.findRequiredViewAsType(source, R.id.player_buffer_progress_bar, "field 'mBufferingProgress'", ProgressBar.class);
    // The pager is looked up as the app's own pager widget type, so the layout must use that class
    // at this id.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.radioplayer_viewpager, "field 'mViewPager'", RadioPlayerViewPager.class);
  }

  @Override
  public void unbind() {
    RadioPlayerFragment target = this.target;
    // The target is cleared first, so a second unbind throws instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled in the order they were bound and before the superclass releases its own,
    // so the fragment holds no view after unbind.
    target.mSeekBar = null;
    target.mForwardButton = null;
    target.mBackButton = null;
    target.mTimeStampLeft = null;
    target.mTimeStampRight = null;
    target.mCollapsedPlayButton = null;
    target.mExpandedPlayButton = null;
    target.mSleepButton = null;
    target.mSleepCountdown = null;
    target.mInfoButton = null;
    target.mCloseButton = null;
    target.mBufferingProgress = null;
    target.mViewPager = null;

    super.unbind();
  }
}

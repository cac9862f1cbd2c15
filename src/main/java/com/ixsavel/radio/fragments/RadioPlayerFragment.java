/*
 * Drives a slide-up player panel. It shows the shared stream model's playable items in a view
 * pager, mirrors player service state in the play buttons, buffering spinner and seek bar, and
 * sends playback commands to the player service as broadcast intents. Starting a live station can
 * first launch a preroll video ad activity for a result; when it returns, local playback and
 * casting resume. While a cast session is running, play taps go to the Chromecast manager instead.
 * Flags such as isDisplayingVideoAd, skipPreroll and fromAdActivity are shared by the lifecycle
 * callbacks, the ad handling and the swipe handling, so the order in which these run matters.
 */
package com.ixsavel.radio.fragments;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.MtgMainActivity;
import com.ixsavel.radio.activities.MtgVideoAdActivity;
import com.ixsavel.radio.adapters.RadioPlayerPagerAdapter;
import com.ixsavel.radio.analytics.AnalyticsManager;
import com.ixsavel.radio.dto.LiveProgram;
import com.ixsavel.radio.dto.PlayableItem;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.dto.StationListType;
import com.ixsavel.radio.enums.PlayerMode;
import com.ixsavel.radio.enums.SlidingUpPanelState;
import com.ixsavel.radio.exceptions.ServiceException;
import com.ixsavel.radio.helpers.ViewHelpers;
import com.ixsavel.radio.interfaces.ChromecastStateListener;
import com.ixsavel.radio.managers.ChromecastManager;
import com.ixsavel.radio.model.StreamModel;
import com.ixsavel.radio.player.PlayerHelper;
import com.ixsavel.radio.player.PlayerService;
import com.ixsavel.radio.player.PlayerServiceConnection;
import com.ixsavel.radio.receivers.PlayerReceiver;
import com.ixsavel.radio.receivers.StreamDataChangedReceiver;
import com.ixsavel.radio.services.AdServiceConnection;
import com.ixsavel.radio.services.SleepModeService;
import com.ixsavel.radio.services.StreamControlStationsServiceImpl;
import com.ixsavel.radio.views.SleepModeDialog;
import com.ixsavel.radio.widgets.RadioPlayerViewPager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Listens for player state broadcasts, stream model changes and cast session events, and routes
 * each to the matching UI update or playback step.
 */
public class RadioPlayerFragment extends SlidingUpFragment
		implements PlayerReceiver.OnPlayerStateChangedListener,
		StreamDataChangedReceiver.OnStreamDataChangedListener, ChromecastStateListener {

	public static final String TAG = "RadioPlayerFragment";

	public static final String INTENT_ACTION_PLAY_LIVE_CHANNEL = "PLAY_LIVE_CHANNEL";
	public static final String INTENT_EXTRA_CHANNEL_ID = "CHANNEL_ID";
	/**
	 * Request code used when the video ad activity is started, and matched in onActivityResult to
	 * tell that the ad has closed.
	 */
	private static final int CODE_VIDEO_AD_CLOSED = 0xDEAD;

	/**
	 * These views are bound in onCreateView, so they are null before that; updatePlayButtons
	 * checks the play buttons for null for this reason.
	 */
	@BindView(R.id.radioplayer_viewpager) RadioPlayerViewPager mViewPager;
	@BindView(R.id.player_play_button) ToggleButton mExpandedPlayButton;
	@BindView(R.id.player_topbar_close) ImageView mCloseButton;
	@BindView(R.id.player_topbar_play_pause) ToggleButton mCollapsedPlayButton;
	@BindView(R.id.player_info_button) ImageView mInfoButton;
	@BindView(R.id.player_forward_button) ImageButton mForwardButton;
	@BindView(R.id.player_back_button) ImageButton mBackButton;
	@BindView(R.id.player_buffer_progress_bar) ProgressBar mBufferingProgress;
	@BindView(R.id.player_seekbar) SeekBar mSeekBar;
	@BindView(R.id.player_time_start) TextView mTimeStampLeft;
	@BindView(R.id.player_end_time) TextView mTimeStampRight;
	@BindView(R.id.player_sleep_button) ImageButton mSleepButton;
	@BindView(R.id.player_sleep_countdown) TextView mSleepCountdown;

	private ChromecastManager mChromecastManager;
	/**
	 * Created together with the fragment. It debounces pager swipes and posts pager list updates,
	 * and onDestroy drops every callback still queued on it.
	 */
	private final Handler mHandler = new Handler();
	private RadioPlayerPagerAdapter mPagerAdapter;
	/**
	 * The swipe action still waiting to run; each page change replaces it, so only the last page
	 * reached within the delay starts playback.
	 */
	private SwipeRunnable mSwipeRunnable;

	private PlayerReceiver mPlayerReceiver;
	private StreamDataChangedReceiver mStreamDataChangedReceiver;

	private AnalyticsManager analyticsManager;

	private Context mContext;

	private StreamModel mStreamModel;

	/**
	 * Must be declared before mServiceConnection, because field initializers run in order and the
	 * connection would otherwise receive null.
	 */
	private final PlayerServiceCallback mServiceCallback = new PlayerServiceCallback();
	private final PlayerServiceConnection mServiceConnection = new PlayerServiceConnection(mServiceCallback);
	private final AdServiceConnection mAdServiceConnection = new AdServiceConnection();

	/**
	 * Created lazily by whichever runs first, the seek bar listener or updateSeekBar, and shared
	 * by both.
	 */
	private SimpleDateFormat mTickerFormat;

	/**
	 * Set once a preroll URL is found and cleared in onResume and onActivityResult; while set,
	 * playRadioStation only makes sure the service is running, and the service callback reports
	 * it.
	 */
	private boolean isDisplayingVideoAd = false;
	/**
	 * Set from the ad activity's result code (1 gives true) and handed to startAdTimer.
	 */
	private boolean displayTakeoverAd = false;
	/**
	 * Set when the ad activity returns so that the following onResume tells the ad timer it is not
	 * coming from the background; onResume then clears it.
	 */
	private boolean fromAdActivity = false;
	/**
	 * Holds whether the last preroll check showed an ad; SwipeRunnable on live stations and the ad
	 * result both reset it to false.
	 */
	private boolean skipPreroll = false;
	/**
	 * Only this method sets it, to true, so each fragment instance sends at most one start
	 * request.
	 */
	private boolean playerServiceIsRunning = false;
	/**
	 * Whether the latest progress change came from a touch; onStopTrackingTouch sends a seek only
	 * when it is set.
	 */
	private boolean mFromUser;

	/**
	 * True while the user drags the thumb; updateSeekBar skips updates then, so the thumb is not
	 * moved under the finger.
	 */
	private boolean isSeeking = false;

	public static RadioPlayerFragment newInstance() {
		return new RadioPlayerFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed so onCreateOptionsMenu is called and the cast button is added.
		setHasOptionsMenu(true);

		// The host activity serves as the context for every broadcast and receiver registration in
		// this fragment.
		mContext = getActivity();
		mChromecastManager = ChromecastManager.getInstance(mContext, this);

		analyticsManager = AnalyticsManager.getInstance(getContext());

		mPlayerReceiver = new PlayerReceiver(this);
		mStreamDataChangedReceiver = new StreamDataChangedReceiver(this);
		mPagerAdapter = new RadioPlayerPagerAdapter(getFragmentManager());
		mStreamModel = MtgRadioApplication.getApplication().getStreamModel();

		// Registered here and unregistered in onDestroy, so state and stream-data events still
		// arrive while the fragment is stopped.
		mPlayerReceiver.doRegister(mContext);
		mStreamDataChangedReceiver.doRegister(mContext);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.media_route_base_activity, menu);
		// The cast framework binds the media route menu item to device discovery and session
		// control.
		MenuItem mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getContext(), menu, R.id.media_route_menu_item);
		mediaRouteMenuItem.setVisible(true);
	}

	@Override
	public String getTitle() {
		return "";
	}

	public void startPlayerService() {
		if(!playerServiceIsRunning) {
			Intent serviceIntent = new Intent(MtgRadioApplication.getAppContext(), PlayerService.class);
			// From Android O on, an app in the background must use startForegroundService, and the
			// started service then has to call startForeground itself.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				MtgRadioApplication.getAppContext().startForegroundService(serviceIntent);
			} else
				MtgRadioApplication.getAppContext().startService(serviceIntent);

			playerServiceIsRunning = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_radioplayer, container, false);

		ButterKnife.bind(this, root);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mCollapsedPlayButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the sliding panel from taking over the gesture. Returning false lets the
				// button still handle the click.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "Hide was clicked");
			}
		});

		mSleepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSleepModeDialog();
			}
		});

		// Play buttons
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shared by both play buttons. With a cast session running, it toggles cast
				// playback. Otherwise it starts local playback when the player is neither playing
				// nor connecting, and stops it in every other case, which includes a connection
				// still in progress.
				ToggleButton pb = (ToggleButton) v;

				if (mChromecastManager.hasApplicationStarted()) {
					if (!mChromecastManager.isPlaying()) {
						pb.setChecked(false);

						mChromecastManager.playChromecast();
						updatePlayButtons(PlayerHelper.State.PLAYING);
					} else {
						// Matches stopPlayback: casting of a live stream is stopped, while any
						// other stream type is paused.
						if(mStreamModel.getCurrStreamType() == PlayerMode.LIVE) {
							mChromecastManager.stopChromecast();
						} else {
							mChromecastManager.pauseCasting();
						}
						pb.setChecked(true);

						updatePlayButtons(PlayerHelper.State.PAUSED);
					}
				} else if (!mServiceConnection.isPlaying() && !mServiceConnection.isConnecting()) {
					RadioPlayerFragment.this.startPlayback();
					updatePlayButtons(PlayerHelper.State.PLAYING);
				} else {
					RadioPlayerFragment.this.stopPlayback();
					updatePlayButtons(PlayerHelper.State.PAUSED);
				}
			}
		};

		// Stays hidden until onPlayerStateChanged reports buffering.
		mBufferingProgress.setVisibility(View.GONE);

		mExpandedPlayButton.setOnClickListener(onClickListener);
		mCollapsedPlayButton.setOnClickListener(onClickListener);
		// The collapsed button's touch area is enlarged by 4f while the panel is collapsed;
		// updateUIAccordingToSlidingUpPanelState resets it when the panel expands.
		ViewHelpers.expandTouchArea(mCollapsedPlayButton, 4f);

		// ViewPager
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCustomOnPageChangedListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int newRealPosition) {

				// The pager position can run past the item count, and the modulo maps it back; for
				// example, with 5 real items, position 12 gives item 2. The adapter needs at least
				// one item here, since a modulo by zero throws. Playback starts 500 ms after the
				// last page change.
				mHandler.removeCallbacks(mSwipeRunnable);
				mSwipeRunnable = new SwipeRunnable(newRealPosition % mPagerAdapter.getRealCount());
				mHandler.postDelayed(mSwipeRunnable, 500);
			}
		});

		mForwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Seeking is asked of the player service by broadcast: 15000 ms forward here and
				// -15000 ms on the back button.
				Intent intent = new Intent("PlayerService.SEEK_BY");
				intent.putExtra("PlayerService.MILLISECONDS", 15000);
				mContext.sendBroadcast(intent);
			}
		});

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("PlayerService.SEEK_BY");
				intent.putExtra("PlayerService.MILLISECONDS", -15000);
				mContext.sendBroadcast(intent);
			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Setting the progress from code reports fromUser as false, which clears the flag
				// until the user drags again.
				mFromUser = fromUser;
				if(mTickerFormat == null) {
					mTickerFormat = new SimpleDateFormat("HH:mm:ss");
				}
				// Formatting a millisecond count as a UTC date turns HH:mm:ss into a duration; for
				// example, 3723000 ms shows as 01:02:03.
				mTickerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				mTimeStampLeft.setText(mTickerFormat.format(new Date(seekBar.getProgress())));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isSeeking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Cleared before any seek is sent, so updateSeekBar can move the thumb again right
				// away.
				isSeeking = false;
				Log.d("SEEKBAR", "On listener onStopTrackingTouch " + isSeeking);
				if(mFromUser) {
					mFromUser = false;

					Intent intent = new Intent("PlayerService.SEEK_TO");
					intent.putExtra("PlayerService.MILLISECONDS", seekBar.getProgress());
					mContext.sendBroadcast(intent);
				}
			}
		});

		mInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Info is toggled on the page fragment of the current pager item, which can be
				// null if the adapter has not created that page yet.
				RadioPlayerViewPagerItem currentFragment = mPagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());

				if (currentFragment != null) {
					currentFragment.toggleInfoView();
				}
			}
		});

		// The sleep UI starts inactive; onResume turns it on if the sleep service is already
		// running.
		configureSleepModeUI(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Sends a resume broadcast. For live streams it then checks for a preroll, and displayVideoAd
	 * stops playback again if an ad is shown.
	 */
	private void startPlayback() {
		Intent intent = new Intent("PlayerService.RESUME");
		mContext.sendBroadcast(intent);
		if(mStreamModel.getCurrStreamType() == PlayerMode.LIVE) displayPrerol();
	}

	private void stopPlayback() {
		// Live streams are stopped and all other stream types are paused.
		Intent intent = mStreamModel.getCurrStreamType() == PlayerMode.LIVE ? new Intent("PlayerService.STOP") : new Intent("PlayerService.PAUSE");
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onResume() {
		mChromecastManager.onResumeFragment();
		super.onResume();
		Log.d(TAG, "onResume()");

		// The first resume connects, and onConnect then updates the buttons. When already
		// connected, no callback will come, so the buttons are updated here.
		if (!mServiceConnection.isConnected()) {
			mServiceConnection.connect(mContext);
		} else {
			updatePlayButtons(mServiceConnection.getCurrentState());
		}

		Log.d(TAG, "onResume, mAdServiceConnection: connected: " + mAdServiceConnection.isConnected());
		if(!mAdServiceConnection.isConnected()) {
			mAdServiceConnection.connect(mContext);
		}

		updateUIAccordingToSlidingUpPanelState(mSlidingUpPanelState);
		// Read again because the application may have replaced the model while the fragment was
		// paused.
		mStreamModel = MtgRadioApplication.getApplication().getStreamModel();

		// The ad timer is told whether this resume comes from the background: false right after
		// the ad activity returned, true otherwise.
		isDisplayingVideoAd = false;
		startAdTimer(!fromAdActivity);
		fromAdActivity = false;

		// An empty pager is filled from the model if it has items. Otherwise the panel is
		// collapsed and given zero height, and restorePlayerBar brings it back later.
		if(mPagerAdapter.getCount() == 0) {
			if(mStreamModel.hasPlayableItems()) {
				syncPlayerWithModel();
			} else {
				if(mSlidingUpPanelLayout.isExpanded()) {
					mSlidingUpPanelLayout.collapsePane();
				}
				mSlidingUpPanelLayout.setPanelHeight(0);
			}
		}

		// The countdown receiver is registered on each resume. If the sleep service is running, a
		// refresh is requested so the countdown text updates at once instead of waiting for the
		// next minute.
		mContext.registerReceiver(onEveryMinuteBroadcast, new IntentFilter("on_countdown_update_ui"));
		if(isMyServiceRunning(SleepModeService.class)) {
			configureSleepModeUI(true);
			Intent refreshIntent = new Intent("broadcast_refresh_countdown");
			mContext.sendBroadcast(refreshIntent);
		}
	}

	@Override
	public void onPause() {
		mChromecastManager.onPauseFragment();
		super.onPause();
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		super.onPanelSlide(panel, slideOffset);
		updateUIAccordingToSlidingUpPanelState(mSlidingUpPanelState);

		// The two top-bar buttons cross-fade with the slide offset, and their alphas always add up
		// to 1; an offset of 0.25 gives 0.25 and 0.75.
		mCollapsedPlayButton.setAlpha(slideOffset);
		mCloseButton.setAlpha(1f - slideOffset);

		RadioPlayerViewPagerItem currentFragment = mPagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());

		if (currentFragment != null) {
			currentFragment.onPanelSlide(panel, slideOffset);
		}
	}

	@Override
	public void onPanelCollapsed(View panel) {
		super.onPanelCollapsed(panel);

		updateUIAccordingToSlidingUpPanelState(mSlidingUpPanelState);
	}

	@Override
	public void onPanelExpanded(View panel) {
		super.onPanelExpanded(panel);

		updateUIAccordingToSlidingUpPanelState(mSlidingUpPanelState);

	}

	/**
	 * Settled states show one top-bar control and tell the adapter the new state; SLIDING shows
	 * both so the cross-fade is visible and leaves the adapter alone.
	 */
	public void updateUIAccordingToSlidingUpPanelState(SlidingUpPanelState slidingUpPanelState) {
		switch (slidingUpPanelState) {
			case EXPANDED:
				mCollapsedPlayButton.setVisibility(View.GONE);
				mCloseButton.setVisibility(View.VISIBLE);
				mPagerAdapter.setSlidingUpPanelState(slidingUpPanelState);
				ViewHelpers.resetTouchArea(mCollapsedPlayButton);
				break;
			case COLLAPSED:
				mCollapsedPlayButton.setVisibility(View.VISIBLE);
				mCloseButton.setVisibility(View.GONE);
				mPagerAdapter.setSlidingUpPanelState(slidingUpPanelState);
				ViewHelpers.expandTouchArea(mCollapsedPlayButton, 4f);
				break;
			case SLIDING:
				mCollapsedPlayButton.setVisibility(View.VISIBLE);
				mCloseButton.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}
	}

	/**
	 * Live-station entry point. If no ad is on screen and the preroll is not being skipped, the ad
	 * service is moved to the current station and a preroll is attempted. If no preroll was
	 * launched, the service is started, the social feed is notified and the current item plays;
	 * otherwise playback waits for onActivityResult.
	 */
	public void playRadioStation() {

		Log.d(TAG, "playRadioStation(" + skipPreroll + ")");

		boolean prerollPlayed = false;

		if(!isDisplayingVideoAd) {
			if(!skipPreroll) {
				if(mAdServiceConnection.isConnected()) {

					// The preroll lookup runs only if the ad service accepted the channel change;
					// if not, playback goes ahead without an ad.
					boolean changeChannelSuccess = mAdServiceConnection.changeChannel(mStreamModel.getCurrentItemId());

					if (changeChannelSuccess) {
						displayTakeoverAd = false;
						prerollPlayed = displayVideoAd();
						skipPreroll = prerollPlayed;
					}
				}
			}

			if (!prerollPlayed) {
				// Make sure player service is up and running
				startPlayerService();
				notifyTimelineStationChange();
				playItemFromPlayer(mStreamModel.getCurrentItemIndex(), true);
			}
		} else {
			startPlayerService();
		}
	}

	/**
	 * Runs the same preroll check as playRadioStation but changes none of its flags and ignores
	 * whether an ad was shown.
	 */
	public void displayPrerol() {
		if(!isDisplayingVideoAd && mAdServiceConnection.isConnected()) {
			// Determine if a pre-roll video needs to be played
			boolean changeChannelSuccess = mAdServiceConnection.changeChannel(mStreamModel.getCurrentItemId());

			if (changeChannelSuccess) {
				displayVideoAd();
			}
		}
	}

	/**
	 * Does nothing unless the service is connected and the model has items. Passing false for
	 * startPlayer stops or pauses playback instead. Afterwards it reports the item name to
	 * analytics, sets the seek bar from the live program's times (the bar stays hidden for live
	 * streams) and re-shows a hidden panel.
	 */
	public void playItemFromPlayer(int position, boolean startPlayer) {

		if(mServiceConnection.isConnected() && mStreamModel.hasPlayableItems()) {
			if(startPlayer) {
				mServiceConnection.playStreamItem(position);
			} else {
				stopPlayback();
			}

			Log.d(TAG, "Play item from list");
			Log.d(TAG, "length: " + mStreamModel.getPlayableItems().size() + " type: " + mStreamModel.getCurrStreamType() + " current item: " + mStreamModel.getCurrentPlayableItem().toString());

			if(analyticsManager != null) {
				analyticsManager.updateStreamContent(mStreamModel.getCurrentPlayableItem().getName());
			}
			if(mStreamModel.getCurrStreamType() == PlayerMode.LIVE) {
				// Assumes the current live item is a RadioStation that has a current program.
				LiveProgram p = ((RadioStation) mStreamModel.getCurrentPlayableItem()).getCurrentProgram();
				updateSeekBar(p.getStartTime().getTime(), p.getEndTime().getTime(), System.currentTimeMillis());
			}

			restorePlayerBar();
		} 
	}

	/**
	 * A panel height of 0 means the panel was hidden in onResume; this restores the header height
	 * and turns sliding back on.
	 */
	private void restorePlayerBar() {
		if (mSlidingUpPanelLayout.getPanelHeight() == 0) {
			mSlidingUpPanelLayout.setSlidingEnabled(true);
			mSlidingUpPanelLayout.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.fragment_radio_player_header_height));
		}
	}

	/**
	 * Both buttons are checked for playing, casting-playing and connecting states, and unchecked
	 * for every stopped or idle state. A null state or unbound views leave them as they are.
	 */
	private void updatePlayButtons(PlayerHelper.State currentPlayerState) {
		Log.d(TAG, "Updating Play buttons for state " + currentPlayerState);
		if (currentPlayerState != null && mCollapsedPlayButton != null && mExpandedPlayButton != null) {
			switch (currentPlayerState) {
				case CASTING_PLAYING:
				case PLAYING:
					mCollapsedPlayButton.setChecked(true);
					mExpandedPlayButton.setChecked(true);
					break;
				case CASTING_STOP:
				case PAUSED:
				case STOPPED:
					mCollapsedPlayButton.setChecked(false);
					mExpandedPlayButton.setChecked(false);
					break;
				case IDLE:
					mCollapsedPlayButton.setChecked(false);
					mExpandedPlayButton.setChecked(false);
					break;
				case CONNECTING:
					mCollapsedPlayButton.setChecked(true);
					mExpandedPlayButton.setChecked(true);
				default:
					break;
			}
		}
	}

	/**
	 * INVISIBLE hides the seek buttons for live streams but keeps their layout space.
	 */
	private void updateBackForwardButtons(PlayerMode playerMode) {
		switch (playerMode) {
			case LIVE:
				mForwardButton.setVisibility(View.INVISIBLE);
				mBackButton.setVisibility(View.INVISIBLE);
				break;
			case EPISODE:
				mForwardButton.setVisibility(View.VISIBLE);
				mBackButton.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * Progress is current minus start, and max is end minus start. For example, start 1000, end
	 * 61000 and current 31000 give 30000 of 60000. Both are cast to int, so spans above
	 * Integer.MAX_VALUE ms (about 24.8 days) wrap. Episode callers pass start 0, so the right
	 * label shows the total length.
	 */
	private void updateSeekBar(long start, long end, long current) {
		Log.d("SEEKBAR", "On listener updateSeekBar " + isSeeking);
		if(mSeekBar != null && !isSeeking && isAdded()) {
			boolean isLive = mStreamModel.getCurrStreamType() == PlayerMode.LIVE;

			// Calculate how long the program has been playing and total time of program.
			long totalTime = end - start;
			long playerTime = current - start;

			if(mTickerFormat == null) {
			    mTickerFormat = new SimpleDateFormat("HH:mm:ss");
			}

			// Enable seek bar.
			mSeekBar.setEnabled(true);
			mSeekBar.setThumb(getResources().getDrawable(R.drawable.player_item_scrubber));
			mSeekBar.setProgress((int) playerTime);
			mSeekBar.setMax((int) totalTime);
			mSeekBar.setVisibility(isLive ? View.GONE : View.VISIBLE);
			mTimeStampLeft.setVisibility(isLive ? View.GONE : View.VISIBLE);
			mTimeStampRight.setVisibility(isLive ? View.GONE : View.VISIBLE);

			if(!isLive) {
				mTickerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				mTimeStampLeft.setText(mTickerFormat.format(new Date(playerTime)));
				mTimeStampRight.setText(mTickerFormat.format(new Date(end)));
			}
		}
	}

	/**
	 * Matches on ordinals, so reordering PlayerState changes which branch each state takes. 8
	 * shows the spinner, while 0–3, 7 and 10 hide it, and all of these refresh the buttons. 13 and
	 * 14 only toggle the spinner, and 15 moves to the next episode.
	 */
	@Override
	public void onPlayerStateChanged(PlayerReceiver.PlayerState playerState) {
		// Cases follow the declaration order of PlayerReceiver.PlayerState
		switch (playerState.ordinal()) {
			case 8:
				mBufferingProgress.setVisibility(View.VISIBLE);
				updatePlayButtons(mServiceConnection.getCurrentState());
				break;
			case 0:
			case 1:
			case 2:
			case 3:
			case 7:
			case 10:
				mBufferingProgress.setVisibility(View.GONE);
				updatePlayButtons(mServiceConnection.getCurrentState());
				break;
			case 13:
				mBufferingProgress.setVisibility(View.VISIBLE);
				break;
			case 14:
				mBufferingProgress.setVisibility(View.GONE);
				break;
			case 15:
				playNextEpisodeItem();
				break;
			default:
				break;
		}
	}

	/**
	 * Only for episodes, and only if a later item exists. With 3 items and index 2, 3 < 3 fails
	 * and nothing happens. The next item is chosen by id, so the model works out the new index.
	 * After playback starts, the pager is resynced and a local broadcast announces the new
	 * episode.
	 */
	private void playNextEpisodeItem() {
		if(mStreamModel.getCurrStreamType() == PlayerMode.EPISODE) {
			if(mStreamModel.getCurrentItemIndex() + 1 < mStreamModel.getPlayableItems().size()) {
				long nextId = mStreamModel.getPlayableItems().get(mStreamModel.getCurrentItemIndex() + 1).getId();
				mStreamModel.setCurrentItemId(nextId);

				playItemFromPlayer(mStreamModel.getCurrentItemIndex(), true);

				syncPlayerWithModel();

				Intent intent = new Intent("on_episode_updated");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		} 
	}
	
	@Override
	public void onPlayLiveChannel(final long channelId) {
		StreamControlStationsServiceImpl service = MtgRadioApplication.getApplication().getStationService();
		try {
			service.getStations(new Response.Listener<List<RadioStation>>() {
				@Override
				public void onResponse(List<RadioStation> response) {

					int position = -1;

					// The loop condition ends the search at the first matching station.
					for(int i = 0; position == -1 && i < response.size(); i++) {
						RadioStation radioStation = response.get(i);

						if (radioStation.getId() == channelId) {
							position = i;
						}
					}

					mStreamModel.setPlayableItems(response, PlayerMode.LIVE);
					if (position != -1) {
						mStreamModel.setCurrentItemId(response.get(position).getId());
					}
					playItemFromPlayer(mStreamModel.getCurrentItemIndex(), true);

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}, TAG, "", StationListType.LIVE);

		} catch(ServiceException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * While the ad activity is flagged as showing, the current item is played here. Otherwise the
	 * ad service is disconnected, and onResume connects it again.
	 */
	@Override
	public void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
		if(isDisplayingVideoAd) {
			playItemFromPlayer(mStreamModel.getCurrentItemIndex(), true);
		} else {
			mAdServiceConnection.disconnect(mContext);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
	    	mPlayerReceiver.doUnregister(mContext);
	    	mStreamDataChangedReceiver.doUnregister(mContext);
			mContext.unregisterReceiver(onEveryMinuteBroadcast);
	    }
	    catch(IllegalArgumentException e) {
	    	Log.d(TAG, "Receiver not registered");
	    }

		// Drops any pending swipe or pager update so none runs after destroy.
		mHandler.removeCallbacksAndMessages(null);
		mServiceConnection.disconnect(mContext);
	}

	/**
	 * Receives service connection events. On connect it updates the buttons and pager from the
	 * service's current state, and it lets the connection read the ad flag.
	 */
	final class PlayerServiceCallback extends PlayerServiceConnection.AbstractPlayerServiceCallback {
		@Override
		public void onConnect() {
			PlayerHelper.State playerState = mServiceConnection.getCurrentState();
			updatePlayButtons(playerState);
			syncViewPagerPosWithModel();
		}

		@Override
		public void onDisconnect() {
		}

		@Override
		public boolean isDisplayingVideoAd() {
			return isDisplayingVideoAd;
		}

		@Override
		public void onPlayheadChanged(long length, long playheadPosition) {
			PlayerMode currentStreamType = mStreamModel.getCurrStreamType();

			// Only episode playhead updates with a positive position move the seek bar, with 0 as
			// the start so progress equals the playhead.
			if(currentStreamType == PlayerMode.EPISODE && playheadPosition > 0) {
				updateSeekBar(0, length, playheadPosition);
			}
		}
	}

	/**
	 * The cast receiver's request for the next item uses the same episode advance as local
	 * playback.
	 */
	@Override
	public void onCCPlayNext() {
		playNextEpisodeItem();
	}

	@Override
	public void onCastSessionEnded() {
		// Rebuilds the options menu so the cast button shows the new session state. The activity
		// is null once the fragment is detached.
		if(getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void onCastSessionResumed() {
		if(getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void onCastSessionStarted() {
		if(getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
	}

	/**
	 * Runs after the swipe debounce. It makes the pager position the model's current item by id,
	 * then plays it. For a live station it first clears skipPreroll so playRadioStation checks for
	 * a preroll again; episodes play directly. The position must be a valid index into the
	 * playable items.
	 */
	private class SwipeRunnable implements Runnable {

		private int mPosition;

		public SwipeRunnable(int position) {
			mPosition = position;
		}

		@Override
		public void run() {
			startPlayerService();
			Log.d(TAG, "viewpager, SwipeRunnable: setting position: " + mPosition);
			long id = mStreamModel.getPlayableItems().get(mPosition).getId();
			mStreamModel.setCurrentItemId(id);

			if(mStreamModel.getCurrStreamType() == PlayerMode.LIVE) {
				skipPreroll = false;
				playRadioStation(); //check for preroll and then start playback
			} else {
				playItemFromPlayer(mStreamModel.getCurrentItemIndex(), true);
			}
		}

    }

	/**
	 * Moves the pager to the model's index when the two differ, and also whenever the pager is at
	 * item 0, so a fresh adapter gets positioned too.
	 */
	public void syncViewPagerPosWithModel() {
		Log.d(TAG, "syncViewPagerPosWithModel");
		if(mStreamModel.hasPlayableItems() && mPagerAdapter.getCount() > 0 && mViewPager != null) {
			boolean modelAndPagerAreNotInSync = mStreamModel.getCurrentItemIndex() != mViewPager.getCurrentRealItem();
			boolean pagerIsAtFirstItem = mViewPager.getCurrentItem() == 0;
			if (modelAndPagerAreNotInSync || pagerIsAtFirstItem) {
				mViewPager.setCurrentItem(mStreamModel.getCurrentItemIndex());
			}
		}
	}

	/**
	 * Posted to the handler. Page-change callbacks are turned off while the list is swapped, so
	 * notifyDataSetChanged does not queue a SwipeRunnable that would restart playback.
	 */
	private void syncPlayerWithModel() {
		if(mStreamModel.hasPlayableItems()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mViewPager.setDisableOnPageChange(true);
					mPagerAdapter.setPlayableItemList(mStreamModel.getPlayableItems());
					mPagerAdapter.notifyDataSetChanged();
					mViewPager.setDisableOnPageChange(false);

					syncViewPagerPosWithModel();
				}
			});
		}
	}

	@Override
	public void onStreamData() {
		Log.d(TAG, "onStreamData called");
		// Read again because the application may have replaced the model before this event.
		mStreamModel = MtgRadioApplication.getApplication().getStreamModel();
		if(mStreamModel.hasPlayableItems()) {
			syncPlayerWithModel();

			updateBackForwardButtons(mStreamModel.getCurrStreamType());

			restorePlayerBar();
		} 
	}

	/**
	 * Sends the current station's id and name by local broadcast; it does nothing when the model
	 * has no current item.
	 */
	private void notifyTimelineStationChange() {
		if(mStreamModel.getCurrentPlayableItem() != null) {
			Intent intent = new Intent("UPDATE_SOCIAL_FEED");
			intent.putExtra("NEW_STATION_ID", mStreamModel.getCurrentItemId());
			intent.putExtra("NEW_STATION_NAME", mStreamModel.getCurrentPlayableItem().getName());
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	}

	/**
	 * Returns true only when a preroll URL exists, the host is present and not being removed, and
	 * the fragment is visible; in that case local and cast playback are stopped and the ad
	 * activity is started. isDisplayingVideoAd is set as soon as a URL is found, before these
	 * checks run. The host activity must be an MtgMainActivity because of the cast.
	 */
	private boolean displayVideoAd() {
		boolean success = false;

		String prerollUrl = mAdServiceConnection.getPrerollUrlForStation(mStreamModel.getCurrentItemId());
		if(!TextUtils.isEmpty(prerollUrl)) {
			isDisplayingVideoAd = true;
			MtgMainActivity activity = (MtgMainActivity) getActivity();
			if(activity != null && !isRemoving()) {
				if (mContext != null) {
					Intent videoAdIntent = new Intent(mContext, MtgVideoAdActivity.class);
					videoAdIntent.putExtra("CHANNEL_ID", mStreamModel.getCurrentItemId());
					videoAdIntent.putExtra("CHANNEL_NAME", mStreamModel.getCurrentPlayableItem().getName());
					videoAdIntent.putExtra("PREROLL_URL", prerollUrl);

					// The preroll ad can only be presented if
					// the user interface is visible.
					if(isVisible()) {

						// Stop playing audio playback while preroll ad is playing
						stopPlayback();
						mChromecastManager.stopChromecast();

						// Display the pre-roll video
						Log.d(TAG, "displayVideoAd, starting activity");
						startActivityForResult(videoAdIntent, CODE_VIDEO_AD_CLOSED);
						success = true;
					}
				}
			} else {
				Log.d(TAG, "onDisplayVideoAd was suppressed");
			}
		}
		Log.d(TAG, "displayVideoAd, succeeded: " + success);
		return success;
	}
	
	/**
	 * The service is started first for every request code. For the ad code, the result sets the
	 * takeover flag, clears the ad flags, restarts the ad timer, reconnects if needed, resumes
	 * local and cast playback, and notifies the feed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		startPlayerService();
		if(requestCode == CODE_VIDEO_AD_CLOSED) {
			displayTakeoverAd = resultCode == 1;
			fromAdActivity = true;
			isDisplayingVideoAd = false;
			skipPreroll = false;
			startAdTimer(displayTakeoverAd);

			if(!mServiceConnection.isConnected()) {
				mServiceConnection.connect(mContext);
			}

			playItemFromPlayer(mStreamModel.getCurrentItemIndex(), true);
			mChromecastManager.playChromecast();

			notifyTimelineStationChange();
		}
	}

	/**
	 * Sent with LocalBroadcastManager, so its receivers must register there rather than on the
	 * context as the PlayerService commands do.
	 */
	private void startAdTimer(boolean fromBackground) {
		Intent intent = new Intent("on_start_ad_timer");
		intent.putExtra("FROM_BACKGROUND", fromBackground);
		LocalBroadcastManager.getInstance(MtgRadioApplication.getAppContext()).sendBroadcast(intent);
	}

	private BroadcastReceiver onEveryMinuteBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing time extra reads as 0, which ends the countdown as if time had run out.
			updateUI(intent.getIntExtra("time", 0));
		}
	};

	/**
	 * Picking a duration activates the sleep UI and starts the countdown. Cancelling stops it
	 * without stopping the stream.
	 */
	private void showSleepModeDialog() {
		new SleepModeDialog(mContext, new SleepModeListener() {
			@Override
			public void onItemClicked(int selection) {
				configureSleepModeUI(true);
				startCountdownService(selection);
			}

			@Override
			public void onCancelButtonClicked() {
				stopCountdownService(false);
			}
		}).show();
	}

	private void configureSleepModeUI(boolean isSleepModeActivated) {
		mSleepButton.setImageResource(isSleepModeActivated ? R.drawable.ic_sleep_active : R.drawable.ic_sleep);
		mSleepCountdown.setVisibility(isSleepModeActivated ? View.VISIBLE : View.GONE);
	}

	private void startCountdownService(int selection) {
		// Registers the countdown receiver before asking the player service to start sleep mode
		// with the chosen value.
		mContext.registerReceiver(onEveryMinuteBroadcast, new IntentFilter("on_countdown_update_ui"));
		Intent intent = new Intent("PlayerService.START_SLEEP_MODE");
		intent.putExtra("time", selection);
		mContext.sendBroadcast(intent);
	}

	private void updateUI(int time) {
		// Zero or less means the timer is done, so the countdown stops and the stream is stopped
		// as well; otherwise the remaining value is shown.
		if(time <= 0) {
			stopCountdownService(true);
		} else {
			mSleepCountdown.setText("" + time);
		}
	}

	private void stopCountdownService(boolean isTimeOver) {
		configureSleepModeUI(false);
		try {
			// Wrapped because the receiver may not be registered, which makes unregisterReceiver
			// throw IllegalArgumentException.
			mContext.unregisterReceiver(onEveryMinuteBroadcast);
		} catch(IllegalArgumentException e) {
			Log.d(TAG, "Receiver not registered");
		}
		Intent intent = new Intent("PlayerService.STOP_SLEEP_MODE");
		// stop_stream is true only when the timer ran out, not when the user cancelled.
		intent.putExtra("stop_stream", isTimeOver);
		mContext.sendBroadcast(intent);
	}

	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. Since Android O, getRunningServices
		// reports only the app's own services, which covers this check.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Callback from SleepModeDialog, implemented anonymously in showSleepModeDialog.
	 */
	public interface SleepModeListener {
		void onItemClicked(int selection);
		void onCancelButtonClicked();
	}
}

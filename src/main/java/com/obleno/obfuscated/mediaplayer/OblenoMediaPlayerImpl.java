/*
 * Wraps an ExoPlayer-backed renderer behind the OblenoMediaPlayer interface and, when auto
 * integration is on, reports playback to the Obleno SDK. The play methods set playWhenReady and
 * call prepare with a PlaybackType, which records the type and the media source that later
 * callbacks read. The renderer calls back into the inner playbackListener, which updates
 * playerState, passes each event on to the registered listeners and then notifies the SDK
 * according to the playback type. Server-side playback registers adEventListener, which stops and
 * replays the stream on skipped or extended interactive ads. The clickListener reports clicks on
 * client-side ads and may open their click-through link.
 */
package com.obleno.obfuscated.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.obleno.obfuscated.exoplayer.ExoPlayerRenderer;
import com.obleno.obfuscated.interactive2.InteractiveAdsController;
import com.obleno.obfuscated.player.SimplePlayer;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.OblenoPlaybackSessionConfiguration;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.MetadataItem;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.player.OblenoMediaPlayer;
import com.obleno.sdk.player.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerView;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import static com.obleno.obfuscated.text.TextUtils2.appendExceptionName;
import static com.obleno.obfuscated.text.TextUtils2.builderOf;
import static com.obleno.obfuscated.text.TextUtils2.logException;
import static com.obleno.sdk.OblenoAdEvent.AdEventType.AD_SKIPPED;
import static com.obleno.sdk.OblenoAdEvent.AdEventType.INTERACTION_AD_EXTENDED;
import static com.obleno.sdk.OblenoAdEvent.AdEventType.INTERACTION_AD_EXTENDED_FINISHED;
import static com.obleno.sdk.debug.Logger.Category.AUDIO_STREAM_ACCESS;
import static com.obleno.sdk.debug.LoggingBehavior.ERRORS;
import static com.obleno.sdk.debug.LoggingBehavior.INFORMATIONAL;
import static com.obleno.sdk.player.OblenoMediaPlayer.PlaybackType.CLIENT_SIDE;
import static com.obleno.sdk.player.OblenoMediaPlayer.PlaybackType.OTHER;
import static com.obleno.sdk.player.OblenoMediaPlayer.PlaybackType.PODCAST;
import static com.obleno.sdk.player.OblenoMediaPlayer.PlaybackType.SERVER_SIDE;
import static com.obleno.sdk.player.OblenoMediaPlayer.PlayerState.BUFFERING;
import static com.obleno.sdk.player.OblenoMediaPlayer.PlayerState.ENDED;
import static com.obleno.sdk.player.OblenoMediaPlayer.PlayerState.IDLE;
import static com.obleno.sdk.player.OblenoMediaPlayer.PlayerState.PAUSED;
import static com.obleno.sdk.player.OblenoMediaPlayer.PlayerState.PLAYING;
import static com.obleno.sdk.player.OblenoMediaPlayer.PlayerState.UNKNOWN;

/**
 * The purpose of OblenoMediaPlayerImpl is to solve some common use cases:
 *    1) Play Stream URL -> playStreamURL(...)
 *    2) Play Stream URL With Interactive Ad Support -> playAISURL(...)
 *    3) Play CSAPI Client-Side Ad -> playAdResponse(...)
 *    4) Play Podcast URL With Interactive Ad Support -> playPodcast(...)
 */
public class OblenoMediaPlayerImpl implements OblenoMediaPlayer
{
    public Context context;
    /**
     * Declared as SimplePlayer, but almost every method casts it to ExoPlayerRenderer, so storing
     * any other SimplePlayer here makes those methods throw ClassCastException.
     */
    public SimplePlayer player;
    /**
     * Last value accepted by setPlaybackParameters; it is compared there to skip unchanged values
     * and re-sent to the SDK on every onStarted.
     */
    public PlaybackParameters playbackParameters;
    /**
     * Chooses which SDK calls the callbacks make; set by prepare and reset by release. OTHER
     * matches no switch case, so plain streams send the SDK nothing except metadata.
     */
    public PlaybackType playbackType = OTHER;
    /**
     * Holds either the URL String or the AdResponse given to prepare; callbacks cast it according
     * to playbackType, so the two must always be set together.
     */
    public Object mediaSource;
    /**
     * Passed to the renderer by prepare; start, pause and resume change the ExoPlayer flag
     * directly and leave this field untouched.
     */
    public boolean playWhenReady;
    /**
     * Set by setView; the click listener opens the ad's click-through link only while this is
     * true.
     */
    public boolean clickThroughEnabled = false;
    /**
     * Gates the SDK notifications sent from the playback callbacks and all interactive ad
     * handling; the click listener does not check it.
     */
    public boolean autoIntegration = true;
    public boolean adExtendedHandling = true;
    /**
     * Mirrors the last callback received; isPlaying and getPlaybackState read this cached value
     * instead of asking ExoPlayer.
     */
    public PlayerState playerState = IDLE;
    /**
     * Kept from playAISURL so the ad event handler can reconnect with the same configuration;
     * cleared by release but not by stop.
     */
    public OblenoPlaybackSessionConfiguration playbackSessionConfig;
    public URL reconnectUrl;
    /**
     * True when the session configuration carries its own listener; onMetadata then stops
     * forwarding metadata to the SDK.
     */
    public boolean listenerAttached;
    /**
     * Set by every processed seek and cleared only on error, end or stop; while it is true,
     * onStarted does not report a new podcast start.
     */
    public boolean seeking;
    /**
     * A copy-on-write set lets callbacks iterate while listeners are added or removed on other
     * threads without a ConcurrentModificationException; adding the same listener twice has no
     * effect.
     */
    public final Set<PlaybackListener> listeners = new CopyOnWriteArraySet<>();

    public OblenoMediaPlayerImpl(Context context)
    {
        this.context = context;
        // Field initializers run before this constructor body, so playbackListener already exists
        // when it is handed to the renderer, whose callbacks then drive all the state and SDK
        // reporting below.
        this.player = ExoPlayerRenderer.create(context, playbackListener);
        this.playbackParameters = PlaybackParameters.DEFAULT;
    }

    @Override
    public void prepare(String mediaUrl) {
        // Uses type OTHER and the current playWhenReady, so playback starts automatically only if
        // that flag was set beforehand.
        prepare(mediaUrl, OTHER);
    }

    @Override
    public void prepare(String mediaUrl, PlaybackType playbackType) {
        // A null or empty URL only logs an error; the previous type and source are kept.
        if(mediaUrl != null && !mediaUrl.isEmpty()) {
            // Type and source are stored before the renderer starts playing, so callbacks it fires
            // already see the new values.
            this.playbackType = playbackType;
            this.mediaSource = mediaUrl;
            ((ExoPlayerRenderer) this.player).play(mediaUrl, playWhenReady);
        }
        else
            Logger.log(ERRORS, TAG, "Could not prepare with invalid media url");
    }

    @Override
    public void prepare(AdResponse adResponse, PlaybackType playbackType) {
        // Accepts the response only with a non-empty mediaFiles list; the renderer is then given
        // mediaFile.source.
        if(adResponse != null && adResponse.mediaFiles != null && adResponse.mediaFiles.size() > 0) {
            this.playbackType = playbackType;
            this.mediaSource = adResponse;
            ((ExoPlayerRenderer) this.player).play(adResponse.mediaFile.source, playWhenReady);
        } else {
            Logger.log(ERRORS, TAG, TextUtils2.builderOf(
                            "Could not prepare with invalid ").append(AdResponse.class.getSimpleName()).toString());
        }
    }

    @Override
    public void playStreamURL(String streamURL) {
        playWhenReady = true;
        // Type OTHER means no type-specific SDK reporting for this stream.
        prepare(streamURL, OTHER);
    }

    @Override
    public void playAdResponse(AdResponse adResponse) {
        playWhenReady = true;
        // CLIENT_SIDE makes onStarted register this player with the SDK and report the ad start
        // with this AdResponse.
        prepare(adResponse, CLIENT_SIDE);
    }

    @Override
    public void playPodcast(String podcastUrl) {
        playWhenReady = true;
        // PODCAST makes onStarted pass this URL to the podcast manager.
        prepare(podcastUrl, PODCAST);
    }

    @Override
    public void playAISURL(String aisURL, OblenoPlaybackSessionConfiguration playbackSessionConfiguration) {
        // A null configuration is replaced by a default one, and a configuration without a player
        // is given this instance.
        if (playbackSessionConfiguration == null) {
            playbackSessionConfiguration = new OblenoPlaybackSessionConfiguration();
        }
        if (playbackSessionConfiguration.player == null) {
            playbackSessionConfiguration.player = this;
        }
        // Computed from the caller's configuration before decorating; it decides whether
        // onMetadata reaches the SDK.
        listenerAttached = playbackSessionConfiguration.listener != null;
        playbackSessionConfig = playbackSessionConfiguration;
        // Decorate with all CSAPI Params
        String decoratedURL = OblenoSDK.decorateURL(aisURL,playbackSessionConfiguration);
        // Play URL with Player
        playWhenReady = true;
        // The stored source is the decorated URL, which onStarted later passes to
        // OblenoSDK.onPlay.
        prepare(decoratedURL, SERVER_SIDE);
    }

    @Override
    public void start() {
        ExoPlayerRenderer renderer = (ExoPlayerRenderer) this.player;
        // checkPlayer runs before renderer.player is read; if the player is still null afterwards,
        // the call does nothing.
        renderer.checkPlayer();
        SimpleExoPlayer exoPlayer = renderer.player;
        if (exoPlayer != null) {
            // Only the ExoPlayer flag changes; resume below does exactly the same.
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        ExoPlayerRenderer renderer = (ExoPlayerRenderer) this.player;
        renderer.checkPlayer();
        SimpleExoPlayer exoPlayer = renderer.player;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void resume() {
        ExoPlayerRenderer renderer = (ExoPlayerRenderer) this.player;
        renderer.checkPlayer();
        SimpleExoPlayer exoPlayer = renderer.player;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public long getBufferedPosition() {
        ExoPlayerRenderer renderer = (ExoPlayerRenderer) this.player;
        renderer.checkPlayer();
        SimpleExoPlayer exoPlayer = renderer.player;
        long bufferedPosition;
        if (exoPlayer != null) {
            bufferedPosition = exoPlayer.getBufferedPosition();
            // make the position relative to the current period
            Timeline currentTimeline = renderer.player.getCurrentTimeline();
            if (!currentTimeline.isEmpty()) {
                bufferedPosition -= currentTimeline.getPeriod(renderer.player.getCurrentPeriodIndex(), new Timeline.Period())
                        .getPositionInWindowMs();
            }
        } else {
            // -1 signals that no ExoPlayer instance exists; getDuration uses the same value.
            bufferedPosition = -1L;
        }
        return bufferedPosition;
    }

    @Override
    public long getDuration() {
        ExoPlayerRenderer renderer = (ExoPlayerRenderer) this.player;
        renderer.checkPlayer();
        SimpleExoPlayer exoPlayer = renderer.player;
        return exoPlayer != null ? exoPlayer.getDuration() : -1L;
    }

    @Override
    public long getCurrentPosition() {
        // Unlike the other getters, this neither casts nor calls checkPlayer; the pause, resume
        // and seek callbacks use it to report positions.
        return this.player.getCurrentPosition();
    }

    @Override
    public void seekTo(long milliseconds) {
        ExoPlayerRenderer renderer = (ExoPlayerRenderer) this.player;
        renderer.checkPlayer();
        SimpleExoPlayer exoPlayer = renderer.player;
        if (exoPlayer != null) {
            // The seeking flag is not set here but in onSeekProcessed, once the renderer reports
            // the finished seek.
            exoPlayer.seekTo(milliseconds);
        }
    }

    @Override
    public synchronized void addListener(PlaybackListener listener) {
        // synchronized on this instance; the set itself ignores duplicates.
        listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void release() {
        ((ExoPlayerRenderer) this.player).release();
        // After the renderer is released, type and parameters are reset, and session config and
        // reconnect URL are dropped, so a later ad event cannot reconnect; mediaSource and
        // playerState are kept.
        this.playbackType = OTHER;
        this.playbackParameters = PlaybackParameters.DEFAULT;
        playbackSessionConfig = null; reconnectUrl = null;
    }

    /**
     * Releases the renderer like release does, but keeps type, parameters, session config and
     * reconnect URL, which the ad event handler relies on when it stops and then replays.
     */
    @Override
    public void stop() {
        ((ExoPlayerRenderer) player).release();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Only stored; it takes effect on the next prepare.
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return this.playWhenReady;
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters parameters) {
        // Only a changed value is pushed to the renderer, to a live ExoPlayer and to the SDK; the
        // field is updated in either case.
        if (!playbackParameters.equals(parameters)) {
            ExoPlayerRenderer renderer = (ExoPlayerRenderer) this.player;
            // Storing it on the renderer as well keeps the value available when no ExoPlayer
            // instance exists yet.
            renderer.playbackParameters = parameters;
            SimpleExoPlayer exoPlayer = renderer.player;
            if (exoPlayer != null) {
                // Converted to ExoPlayer's own PlaybackParameters class, using only speed and
                // pitch.
                exoPlayer.setPlaybackParameters(new com.google.android.exoplayer2.PlaybackParameters(parameters.speed, parameters.pitch));
            }
            applyPlaybackSpeed(parameters);
        }
        this.playbackParameters = parameters;
    }
    @Override
    public void setView(ViewGroup view, boolean autoShowing,boolean clickThroughEnabled) {
        // The container is emptied and handed to the renderer together with the click listener;
        // the player view is attached now only if an ExoPlayer already exists.
        view.removeAllViews();
        ExoPlayerRenderer renderer = (ExoPlayerRenderer) this.player;
        renderer.container = view;
        renderer.autoShow = autoShowing;
        renderer.clickListener = this.clickListener;
        if (renderer.player != null) {
            renderer.attachPlayerView(view);
        }
        this.clickThroughEnabled = clickThroughEnabled;
    }

    @Override
    public void removeView() {
        ExoPlayerRenderer renderer = (ExoPlayerRenderer) this.player;
        PlayerView playerView = renderer.playerView;
        if (playerView != null) {
            ViewGroup parent = (ViewGroup) playerView.getParent();
            if (parent != null) {
                parent.removeView(renderer.playerView);
            }
            // Unbinds the view from the player before the renderer forgets it, so the old view
            // stops rendering.
            renderer.playerView.setPlayer(null);
            renderer.playerView = null;
        }
    }

    @Override
    public void switchToView(ViewGroup view) {
        ExoPlayerRenderer renderer = (ExoPlayerRenderer) this.player;
        // Switching needs both an attached view and a loaded player, i.e. setView called and
        // playback prepared; otherwise only an error is logged.
        if (renderer.playerView != null && renderer.player != null) {
            PlayerView newView = renderer.createPlayerView(view.getContext());
            view.removeAllViews();
            view.addView(newView);
            // Moves the player's output from the old view to the new one; the new view then
            // becomes the renderer's current view.
            PlayerView.switchTargetView(renderer.player, renderer.playerView, newView);
            renderer.playerView = newView;
        } else {
            Logger.log(ERRORS, "com.obleno.obfuscated.k0.a",
                    " First call setView(ViewGroup view) and have the player loaded");
        }
    }

    @Override
    public void setUserAgent(String userAgent) {
        ((ExoPlayerRenderer) this.player).userAgent = userAgent;
    }

    @Override
    public boolean isPlaying() {
        // Based on the cached state, so BUFFERING, PAUSED and UNKNOWN all count as not playing.
        return playerState == PLAYING;
    }

    @Override
    public boolean isLoading() {
        ExoPlayerRenderer renderer = (ExoPlayerRenderer) this.player;
        renderer.checkPlayer();
        SimpleExoPlayer exoPlayer = renderer.player;
        // Reports false when no ExoPlayer instance exists.
        return exoPlayer != null ? exoPlayer.isLoading() : false;
    }

    @Override
    public PlayerState getPlaybackState() {
        return this.playerState;
    }

    @Override
    public String getMediaUrl() {
        return ((ExoPlayerRenderer) this.player).url;
    }

    @Override
    public void setAutoIntegration(boolean value) {
        this.autoIntegration = value;
    }

    @Override
    public void setAdExtendedHandling(boolean value) {
        this.adExtendedHandling = value;
    }

    public final void applyPlaybackSpeed(PlaybackParameters parameters) {
        // Only PODCAST and CLIENT_SIDE report speed; the podcast call is wrapped so that a failure
        // is logged at ERRORS level, while the client-side call is not wrapped.
        if(autoIntegration && OblenoSDK.isInitialized()) {
            switch (this.playbackType) {
                case PODCAST:
                    try {
                        OblenoSDK.getPodcastManager().setPlaybackSpeed(parameters.speed);
                    } catch(Exception e) {
                        logException(e, appendExceptionName(e, builderOf("Could not set PlaybackSpeed with reason: "), " - "), ERRORS, TAG);
                    }
                    break;
                case CLIENT_SIDE:
                    OblenoSDK.setPlaybackSpeed(parameters.speed);
                    break;
            }
        }
    }

    /**********Auto Integration**********/
    /**
     * HOW DOES AUTO INTEGRATION WORK?
     * This player has a set of listeners attached to its internal exoplayer instance and listens to
     * certain player events. On certain player events we feed the automatically this information to
     * the sdk. This only applies if autoIntegration = true. AutoIntegrationFlag is true by default!
     *
     * If autoIntegration and ad extended handling are enabled, the player also handles interactive ad
     * events, such as reconnecting to the AIS stream after a skipped or extended ad.
     *
     */
    public PlaybackListener playbackListener = new PlaybackListener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady,PlayerState playbackState) {
            // State is stored before listeners run, so a listener calling isPlaying or
            // getPlaybackState already sees the new state.
            playerState = playbackState;
            for(PlaybackListener listener : listeners)
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            Logger.log(INFORMATIONAL, TAG, "onPlayerStateChanged", AUDIO_STREAM_ACCESS, playbackState.toString());
        }

        @Override
        public void onPlayerError(Exception exception) {
            // An error ends a seek and leaves the state UNKNOWN; the SDK is then told that
            // playback stopped, in the same way as onEnded.
            seeking = false;
            playerState = UNKNOWN;
            for(PlaybackListener listener : listeners)
                listener.onPlayerError(exception);
            if (autoIntegration && OblenoSDK.isInitialized()) {
                switch (playbackType) {
                    case PODCAST:
                        OblenoSDK.getPodcastManager().onStopPlayingPodcast();
                        break;
                    case CLIENT_SIDE:
                        OblenoSDK.onPauseOrOnStopPlayingAd();
                        break;
                    case SERVER_SIDE:
                        OblenoSDK.onStop();
                        break;
                }
            }
            Logger.log(ERRORS, TAG, "onPlayerError", AUDIO_STREAM_ACCESS, exception.getMessage());
        }

        @Override
        public void onBuffering() {
            // BUFFERING is only cached and logged; the SDK is not told.
            playerState = BUFFERING;
            for(PlaybackListener listener : listeners)
                listener.onBuffering();
            Logger.log(INFORMATIONAL, TAG, "onBuffering", AUDIO_STREAM_ACCESS);
        }

        @Override
        public void onStarted(String url) {
            // State is set before listeners run; the stored parameters are then re-sent so the SDK
            // learns a speed chosen before playback began.
            playerState = PLAYING;
            for(PlaybackListener listener : listeners)
                listener.onStarted(url);
            // Apply Playback Rate Speed to SDK
            applyPlaybackSpeed(playbackParameters);
            if (autoIntegration && OblenoSDK.isInitialized()) {
                switch (playbackType) {
                    case PODCAST:
                        // After any seek, a restart is not reported as a new podcast start until
                        // an error, end or stop clears the flag.
                        if(!seeking) {
                            OblenoSDK.getPodcastManager().onStartPlayingPodcast((String) mediaSource);
                        }
                        break;
                    case CLIENT_SIDE:
                        // The player is registered with the SDK before the start is reported; the
                        // AdResponse cast holds because prepare(AdResponse, ...) set the source
                        // and type together.
                        OblenoSDK.setMediaPlayer(OblenoMediaPlayerImpl.this);
                        OblenoSDK.onStartPlayingAd((AdResponse) mediaSource);
                        break;
                    case SERVER_SIDE:
                        // Registering adEventListener here means interactive ad events are handled
                        // only for server-side streams that have started.
                        OblenoSDK.setAdEventListener(adEventListener);
                        OblenoSDK.onPlay((String)mediaSource);
                        break;
                }
            }
        }

        @Override
        public void onEnded() {
            seeking = false;
            // Both ends and stops leave the state ENDED, which isPlaying treats as not playing.
            playerState = ENDED;
            for(PlaybackListener listener : listeners)
                listener.onEnded();
            if (autoIntegration && OblenoSDK.isInitialized()) {
                switch (playbackType) {
                    case PODCAST:
                        OblenoSDK.getPodcastManager().onStopPlayingPodcast();
                        break;
                    case CLIENT_SIDE:
                        OblenoSDK.onPauseOrOnStopPlayingAd();
                        break;
                    case SERVER_SIDE:
                        OblenoSDK.onStop();
                        break;
                }
            }
        }

        @Override
        public void onMetadata(List<MetadataItem> metadataItemList) {
            // skipped when the session configuration brings its own listener
            if(autoIntegration && OblenoSDK.isInitialized() && !listenerAttached)
                OblenoSDK.onMetadata(metadataItemList);
            // Metadata reaches the SDK before app listeners and is forwarded whatever the playback
            // type.
            for(PlaybackListener listener : listeners)
                listener.onMetadata(metadataItemList);
        }

        @Override
        public void onPaused() {
            // Server-side streams report no pause; podcasts send the current position so the
            // manager can resume from it.
            playerState = PAUSED;
            for(PlaybackListener listener : listeners)
                listener.onPaused();
            if (autoIntegration && OblenoSDK.isInitialized()) {
                switch (playbackType) {
                    case PODCAST:
                        OblenoSDK.getPodcastManager().onPausePlayingPodcast(getCurrentPosition());
                        break;
                    case CLIENT_SIDE:
                        OblenoSDK.onPauseOrOnStopPlayingAd();
                        break;
                }
            }
        }

        @Override
        public void onResumed() {
            // Resuming sets PLAYING just as onStarted does, but does not re-apply the speed or
            // report a new start.
            playerState = PLAYING;
            for(PlaybackListener listener : listeners)
                listener.onResumed();
            if (autoIntegration && OblenoSDK.isInitialized()) {
                switch (playbackType) {
                    case PODCAST:
                        OblenoSDK.getPodcastManager().onResumePlayingPodcast(getCurrentPosition());
                        break;
                    case CLIENT_SIDE:
                        OblenoSDK.onResumePlayingAd();
                        break;
                }
            }
        }

        @Override
        public void onStopped() {
            seeking = false;
            playerState = ENDED;
            for(PlaybackListener listener : listeners)
                listener.onStopped();
            if (autoIntegration && OblenoSDK.isInitialized()) {
                switch (playbackType) {
                    case PODCAST:
                        OblenoSDK.getPodcastManager().onStopPlayingPodcast();
                        break;
                    case CLIENT_SIDE:
                        // For client-side ads the stop is not reported when the interactive ads
                        // manager's ad data has a CTA offset of zero or more seconds; any
                        // exception while reading it leaves the flag false, so the stop is
                        // reported.
                        boolean hasInteractiveAd = false;
                        try {
                            hasInteractiveAd = ((InteractiveAdsController)OblenoSDK.getInteractiveAdsManager()).getAdData().getInteractiveAdData().offsetCTAInSeconds >= 0;
                        } catch (Exception ignored) { }
                        if (!hasInteractiveAd) {
                            OblenoSDK.onPauseOrOnStopPlayingAd();
                        }
                        break;
                    case SERVER_SIDE:
                        OblenoSDK.onStop();
                        break;
                }
            }
        }

        @Override
        public void onLoadingChanged(final boolean isLoading) {
            for(PlaybackListener listener : listeners)
                listener.onLoadingChanged(isLoading);
            // The map is an anonymous HashMap subclass filled by an instance initializer; the flag
            // is logged as 1 or 0.
            Logger.log(INFORMATIONAL, TAG, "onLoadingChanged", AUDIO_STREAM_ACCESS, new HashMap<String, Object>(){
                {
                    put("isLoading", isLoading ? 1 : 0);
                }
            });
        }

        @Override
        public void onSeekProcessed() {
            // Set before the SDK is told, so the next onStarted skips the podcast start report;
            // podcasts and client-side ads receive the new position.
            seeking = true;
            if (autoIntegration && OblenoSDK.isInitialized()) {
                switch (playbackType) {
                    case PODCAST:
                        OblenoSDK.getPodcastManager().onPodcastPositionChange(getCurrentPosition());
                        break;
                    case CLIENT_SIDE:
                        OblenoSDK.onAdPositionChange(getCurrentPosition());
                        break;
                }
            }
        }
    };

    /**
     * Registered with the SDK only from onStarted for SERVER_SIDE playback; does nothing unless
     * auto integration and ad extended handling are both on.
     */
    public OblenoAdEvent.AdEventListener adEventListener = new OblenoAdEvent.AdEventListener() {
        @Override
        public void onAdEvent(OblenoAdEvent adEvent) {
            // Interactive
            if(autoIntegration && adExtendedHandling) {
                // The reconnect URL is replaced whenever an event carries interactive data and
                // kept otherwise, so a skip can reuse a URL from an earlier event.
                if (adEvent.getAdData() != null && adEvent.getAdData().getInteractiveAdData() != null)
                    reconnectUrl = adEvent.getAdData().getInteractiveAdData().getReconnectStreamURL();
                if (adEvent.getType() == AD_SKIPPED) {
                    // The renderer is released before replaying; playAISURL re-decorates the URL
                    // with the stored configuration, whose player is already set, and prepares it
                    // as SERVER_SIDE again.
                    stop();
                    if(reconnectUrl != null)
                        playAISURL(reconnectUrl.toString(), playbackSessionConfig);
                } else if (adEvent.getType() == INTERACTION_AD_EXTENDED) {
                    stop();
                    // The selected media file goes through prepare(String), so the type becomes
                    // OTHER and the callbacks send no type-specific SDK calls while it plays;
                    // playWhenReady is still true from playAISURL.
                    prepare(adEvent.getAdData().getInteractiveAdData().getSelectedMediaFileURLToPlay().toString());
                    start();
                } else if (adEvent.getType() == INTERACTION_AD_EXTENDED_FINISHED) {
                    // Returns to the stream only when a reconnect URL is known; otherwise playback
                    // stays stopped.
                    stop();
                    if(reconnectUrl != null)
                        playAISURL(reconnectUrl.toString(), playbackSessionConfig);
                }
            }
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Acts only on AdResponse sources with an initialized SDK; the click is reported even
            // when click-through is disabled.
            if(OblenoSDK.isInitialized()) {
                if(mediaSource instanceof AdResponse) {
                    OblenoSDK.onClickAd((AdResponse)mediaSource);
                    // An empty clickThru string skips opening the link, as does
                    // clickThroughEnabled being false.
                    if(!((AdResponse) mediaSource).clickThru.isEmpty() && clickThroughEnabled) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((AdResponse) mediaSource).clickThru));
                            // NEW_TASK lets the activity start from the view's context even when
                            // that context is not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            view.getContext().startActivity(intent);
                        } catch(Exception e) {
                            // A failure such as no app being able to handle the link is logged
                            // instead of being thrown out of the click handler.
                            logException(e, builderOf("Could not launch intent with reason: "), ERRORS, TAG);
                        }
                    }
                }
            }
        }
    };
    /**********Auto Integration**********/
}

package com.obleno.sdk.player;

import android.view.ViewGroup;

import com.obleno.sdk.MetadataItem;
import com.obleno.sdk.OblenoPlaybackSessionConfiguration;
import com.obleno.sdk.csapi.AdResponse;

import java.util.List;

/**
 * The SDK's media player: plays streams, client-side ads, AIS streams and podcasts, and feeds the SDK
 * with the player events (auto-integration).
 */
public interface OblenoMediaPlayer extends OblenoSimpleMediaPlayer {
    String TAG = "OblenoMediaPlayer";

    enum PlaybackType {
        OTHER,
        CLIENT_SIDE,
        SERVER_SIDE,
        PODCAST
    }

    enum PlayerState {
        IDLE,
        BUFFERING,
        PLAYING,
        PAUSED,
        ENDED,
        UNKNOWN
    }

    interface PlaybackListener {
        void onPlayerStateChanged(boolean playWhenReady, PlayerState playbackState);

        void onPlayerError(Exception exception);

        void onBuffering();

        void onStarted(String url);

        void onEnded();

        void onMetadata(List<MetadataItem> metadataItemList);

        void onPaused();

        void onResumed();

        void onStopped();

        void onLoadingChanged(boolean isLoading);

        void onSeekProcessed();
    }

    void prepare(String mediaUrl);

    void prepare(String mediaUrl, PlaybackType playbackType);

    void prepare(AdResponse adResponse, PlaybackType playbackType);

    void playStreamURL(String streamURL);

    void playAdResponse(AdResponse adResponse);

    void playPodcast(String podcastUrl);

    void playAISURL(String aisURL, OblenoPlaybackSessionConfiguration playbackSessionConfiguration);

    void start();

    void pause();

    void resume();

    void stop();

    void release();

    long getBufferedPosition();

    long getDuration();

    void seekTo(long milliseconds);

    void addListener(PlaybackListener listener);

    void removeListener(PlaybackListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void setPlaybackParameters(PlaybackParameters parameters);

    void setView(ViewGroup view, boolean autoShowing, boolean clickThroughEnabled);

    void removeView();

    void switchToView(ViewGroup view);

    void setUserAgent(String userAgent);

    boolean isPlaying();

    boolean isLoading();

    PlayerState getPlaybackState();

    String getMediaUrl();

    void setAutoIntegration(boolean value);

    void setAdExtendedHandling(boolean value);
}

package com.obleno.obfuscated.http;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.EventLogger;
import com.obleno.obfuscated.exoplayer.ExoPlayerRenderer;
import com.obleno.sdk.MetadataItem;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.player.OblenoMediaPlayer;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens to the ExoPlayer of an ExoPlayerRenderer: its states go to the PlaybackListener, its ID3/ICY
 * metadata frames as MetadataItems, and its debug events (audio, video, loading) to the log.
 */
public class PlayerEventListener extends EventLogger implements Player.Listener {
    public static final String TAG = "PlayerEventListener";
    // one ICY element: StreamTitle='Artist - Song';
    public static final Pattern ICY_ELEMENT = Pattern.compile("(.+?)='(.*?)';", Pattern.DOTALL);

    public final ExoPlayerRenderer renderer;
    public final OblenoMediaPlayer.PlaybackListener playbackListener;
    public OblenoMediaPlayer.PlayerState state = OblenoMediaPlayer.PlayerState.IDLE;
    public boolean started;
    public boolean paused;

    public PlayerEventListener(ExoPlayerRenderer renderer, DefaultTrackSelector trackSelector, OblenoMediaPlayer.PlaybackListener playbackListener) {
        super(trackSelector, TAG);
        this.renderer = renderer;
        this.playbackListener = playbackListener;
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        if (!events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_PLAY_WHEN_READY_CHANGED)) {
            return;
        }
        boolean playWhenReady = player.getPlayWhenReady();
        OblenoMediaPlayer.PlayerState newState;
        switch (player.getPlaybackState()) {
            case Player.STATE_IDLE:
                newState = OblenoMediaPlayer.PlayerState.IDLE;
                break;
            case Player.STATE_BUFFERING:
                newState = OblenoMediaPlayer.PlayerState.BUFFERING;
                break;
            case Player.STATE_READY:
                newState = playWhenReady ? OblenoMediaPlayer.PlayerState.PLAYING : OblenoMediaPlayer.PlayerState.PAUSED;
                break;
            case Player.STATE_ENDED:
                newState = OblenoMediaPlayer.PlayerState.ENDED;
                break;
            default:
                newState = OblenoMediaPlayer.PlayerState.UNKNOWN;
                break;
        }
        if (newState == this.state) {
            return;
        }
        this.state = newState;
        this.playbackListener.onPlayerStateChanged(playWhenReady, newState);
        switch (newState) {
            case BUFFERING:
                this.playbackListener.onBuffering();
                break;
            case PLAYING:
                // started once per media; later it only resumes after a pause
                if (!this.started) {
                    this.started = true;
                    this.playbackListener.onStarted(this.renderer.url);
                } else if (this.paused) {
                    this.paused = false;
                    this.playbackListener.onResumed();
                }
                break;
            case PAUSED:
                if (this.started && !this.paused) {
                    this.paused = true;
                    this.playbackListener.onPaused();
                }
                break;
            case ENDED:
                this.playbackListener.onEnded();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        this.playbackListener.onPlayerError(error);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        this.playbackListener.onLoadingChanged(isLoading);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            this.playbackListener.onSeekProcessed();
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
        long position = this.renderer.getCurrentPosition();
        List<MetadataItem> items = new ArrayList<>();
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof IcyInfo) {
                // StreamTitle='...';StreamUrl='...';other='...';
                Matcher matcher = ICY_ELEMENT.matcher(new String(((IcyInfo) entry).rawMetadata, Charset.forName("UTF-8")));
                while (matcher.find()) {
                    items.add(new MetadataItem(matcher.group(1), matcher.group(2), position));
                }
            } else if (entry instanceof TextInformationFrame) {
                // user defined frames (TXXX) carry their key in the description
                TextInformationFrame frame = (TextInformationFrame) entry;
                items.add(new MetadataItem("TXXX".equals(frame.id) ? frame.description : frame.id, frame.value, position));
            }
        }
        if (!items.isEmpty()) {
            this.playbackListener.onMetadata(items);
        }
    }

    @Override
    protected void logd(String msg) {
        Logger.log(LoggingBehavior.INFORMATIONAL, TAG, msg);
    }

    @Override
    protected void loge(String msg) {
        Logger.log(LoggingBehavior.ERRORS, TAG, msg);
    }
}

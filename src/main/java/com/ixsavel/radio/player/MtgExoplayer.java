package com.ixsavel.radio.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.ixsavel.radio.dto.DistributionFormat;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps a SimpleExoPlayer. ICY stream titles go out as local broadcasts, and listeners hear of a
 * state only when play-when-ready or the playback state differs from the last report.
 */
public class MtgExoplayer implements Player.Listener, BandwidthMeter.EventListener {

    public static final String TAG = MtgExoplayer.class.getName();

    /** IDLE state constant */
    @SuppressWarnings("JavaDoc")
    private static final int STATE_IDLE = 1;
    /** ERROR state constant: no player state, the stream failed */
    private static final int STATE_ERROR = 0;
    /** Interface definition for a callback to be notified of changes in player state. */
    public interface Listener {

        /**
         * Called when a player state changes.
         *
         * @param playWhenReady Whether the player will start playing when ready.
         * @param playbackState One of the {@code STATE} constants.
         */
        void onStateChanged(boolean playWhenReady, int playbackState);
    }

    private final SimpleExoPlayer player;
    private final CopyOnWriteArrayList<Listener> listeners;
    private Context mContext;
    private int lastReportedPlaybackState;
    private boolean lastReportedPlayWhenReady;

    /** Constructs a new player instance.
     *
     * @param context The {@link Context}.
     */
    public MtgExoplayer(Context context) {

        // trimOnReset is true, so memory is released when the allocator is reset. Each individual
        // allocation is 131072 bytes (128 KiB).
        DefaultAllocator allocator = new DefaultAllocator(true, 131072);

        LoadControl loadControl = new DefaultLoadControl.Builder()
                                        .setAllocator(allocator)
                                        .build();
        RenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        player = new SimpleExoPlayer.Builder(context, renderersFactory)
                .setLoadControl(loadControl)
                .build();

        player.addListener(this);

        // Only IcyInfo entries are forwarded, one broadcast per entry. The title may be null and
        // is passed on as is.
        player.addMetadataOutput(metadata -> {
            final int n = metadata.length();
            for (int i = 0; i < n; i++) {
                Metadata.Entry entry = metadata.get(i);
                if (entry instanceof IcyInfo) {
                    IcyInfo icy = (IcyInfo) entry;
                    sendMetadata(icy.title);
                }
            }
        });

        // Iteration works on a snapshot, so a listener may add or remove listeners from inside
        // onStateChanged.
        listeners = new CopyOnWriteArrayList<>();
        // ExoPlayer's idle state is also 1. Starting here means idle with playWhenReady false is
        // not re-reported as a change.
        lastReportedPlaybackState = STATE_IDLE;
        mContext = context;
    }

    /**
     * Adds a listener to receive updates.
     *
     * @param listener The listener.
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a listener of player updates.
     *
     * @param listener The listener.
     */
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void sendMetadata(final String title) {
        // In-process only: receivers must register for "on_metadata_updated" through
        // LocalBroadcastManager.
        Intent intent = new Intent("on_metadata_updated");
        intent.putExtra("StreamTitle", title);
        LocalBroadcastManager
                .getInstance(mContext)
                .sendBroadcast(intent);

    }

    /**
     * Prepares the player to play the given stream.
     *
     * @param uri The stream to play.
     * @param format The distribution format of the stream.
     */
    public void prepare(Context context, Uri uri, DistributionFormat format) {

        String userAgent = Util.getUserAgent(context,
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        // The user agent comes from the context argument, but the data source uses the
        // constructor's context.
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(mContext, userAgent);

        // Every format other than HLS, including null, is played as a progressive stream.
        BaseMediaSource mediaSource = (format == DistributionFormat.HLS)
                ? new HlsMediaSource.Factory(defaultDataSourceFactory).createMediaSource(uri)
                : new ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(uri);

        player.prepare(mediaSource);
    }

    /**
     * Sets whether the player should play when it is ready.
     *
     * @param playWhenReady Whether playback should proceed when ready.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Seeks to a position specified in milliseconds.
     *
     * @param positionMs The seek position.
     */
    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    /**
     * Releases the player.
     */
    public void release() {
        player.release();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    // BandwidthMeter.EventListener implementation

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        // Do nothing.
    }

    // Player.Listener implementation

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        Log.d(TAG, "playWhenReady " + playWhenReady + " State: " + state);
        // The callback's arguments are ignored; the current values are read back from the player
        // instead.
        maybeReportPlayerState();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG, "Player error", error);
        // Errors skip deduplication and leave the last-reported fields unchanged. The next real
        // state is then judged against the state before the error. STATE_ERROR (0) lies outside
        // ExoPlayer's own range, which starts at 1.
        for (Listener listener : listeners) {
            listener.onStateChanged(player.getPlayWhenReady(), STATE_ERROR);
        }
    }

    @Override
    public void onLoadingChanged(boolean adsLoading) {
        // Do nothing.
    }

    // Internal methods.

    private void maybeReportPlayerState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = player.getPlaybackState();
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            for (Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
            // Updated only after every listener has been notified.
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }

    /**
     * Lowers the volume linearly in 100 ms steps, then releases the player. Example: duration 1000
     * and deviceVolume 1.0 give 0.9, 0.8 … 0.0 over ten ticks.
     */
    public void fadeOut(final int duration, final float deviceVolume) {
        // Bound to the calling thread's Looper, so this must be called on a thread that has one.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            private float time = duration;

            @Override
            public void run() {
                time -= 100;
                float volume = (deviceVolume * time) / duration;
                player.setVolume(volume);
                if (time > 0) {
                    handler.postDelayed(this, 100);
                } else {
                    release();
                    setPlayWhenReady(false);
                    maybeReportPlayerState();

                }
            }
        };

        handler.postDelayed(runnable, 100);
    }
}

package com.ixsavel.radio.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The video view that plays a video ad for {@link VideoAdsLayout}, and reports its playback to the
 * IMA callbacks.
 */
public class VideoAdsVideoView extends VideoView implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = VideoAdsVideoView.class.getSimpleName();

    /**
     * Told when the ad video has ended or failed.
     */
    public interface CompleteCallback {
        void onComplete();
    }

    private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks = new ArrayList<>();
    private CompleteCallback mCompleteCallback;
    private AdMediaInfo mAdMediaInfo;
    private boolean mPaused;

    public VideoAdsVideoView(Context context) {
        super(context);
        setOnCompletionListener(this);
        setOnErrorListener(this);
        setOnPreparedListener(this);
    }

    public void setCompleteCallback(CompleteCallback callback) {
        mCompleteCallback = callback;
    }

    public void setAdMediaInfo(AdMediaInfo adMediaInfo) {
        mAdMediaInfo = adMediaInfo;
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        mAdCallbacks.add(callback);
    }

    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        mAdCallbacks.remove(callback);
    }

    @Override
    public void start() {
        super.start();
        for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
            if (mPaused) {
                callback.onResume(mAdMediaInfo);
            } else {
                callback.onPlay(mAdMediaInfo);
            }
        }
        mPaused = false;
    }

    @Override
    public void pause() {
        super.pause();
        mPaused = true;
        for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
            callback.onPause(mAdMediaInfo);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
            callback.onLoaded(mAdMediaInfo);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
            callback.onEnded(mAdMediaInfo);
        }
        if (mCompleteCallback != null) {
            mCompleteCallback.onComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Video ad error: " + what + ", " + extra);
        for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
            callback.onError(mAdMediaInfo);
        }
        if (mCompleteCallback != null) {
            mCompleteCallback.onComplete();
        }
        // handled: no error dialog of the VideoView
        return true;
    }
}

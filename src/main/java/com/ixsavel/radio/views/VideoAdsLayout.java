/*
 * Acts as the IMA SDK's VideoAdPlayer on top of a FrameLayout that stacks a full-size
 * VideoAdsVideoView under a full-size UI container, which is exposed through getUiContainer. Each
 * player call is forwarded to the video view: loadAd sets the media path and info, play, pause and
 * stop map to start, pause and stopPlayback, and progress is read from its duration and position.
 */
package com.ixsavel.radio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

public class VideoAdsLayout extends FrameLayout implements VideoAdPlayer {
    private FrameLayout mUiContainer;
    private VideoAdsVideoView mVideoView;

    public VideoAdsLayout(Context context) {
        super(context);
        init();
    }

    public VideoAdsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoAdsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * init runs in every constructor, so the video view exists here unless release has already
     * run.
     */
    public void setCompletionCallback(final VideoAdsVideoView.CompleteCallback callback) {
        mVideoView.setCompleteCallback(callback);
    }

    /**
     * The video view is added first so the UI container is drawn above it.
     */
    private void init() {
        FrameLayout.LayoutParams fullscreenLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        mVideoView = new VideoAdsVideoView(getContext());
        addView(mVideoView, fullscreenLayoutParams);

        mUiContainer = new FrameLayout(getContext());
        addView(mUiContainer, fullscreenLayoutParams.MATCH_PARENT);
    }

    @Override
    public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
        mVideoView.setVideoPath(adMediaInfo.getUrl()); // Get media URL and pass it to the VideoView
        mVideoView.setAdMediaInfo(adMediaInfo);
    }

    @Override
    public void playAd(AdMediaInfo adMediaInfo) {
        mVideoView.start();
    }

    @Override
    public void pauseAd(AdMediaInfo adMediaInfo) {
        mVideoView.pause();
    }

    @Override
    public void stopAd(AdMediaInfo adMediaInfo) {
        mVideoView.stopPlayback();
    }

    @Override
    public void release() {
        // After this the video view is null, so any later player call on this object throws a
        // NullPointerException.
        mVideoView.stopPlayback();
        mVideoView = null;
    }

    @Override
    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
        mVideoView.addCallback(videoAdPlayerCallback);
    }

    @Override
    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
        mVideoView.removeCallback(videoAdPlayerCallback);
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        int videoDuration = mVideoView.getDuration();
        // A duration of 0 or less means the media is not ready yet, so the SDK gets
        // VIDEO_TIME_NOT_READY instead of a progress value.
        return videoDuration <= 0 ? VideoProgressUpdate.VIDEO_TIME_NOT_READY :
                new VideoProgressUpdate(mVideoView.getCurrentPosition(),
                        videoDuration);
    }

    public FrameLayout getUiContainer() {
        return mUiContainer;
    }

    @Override
    public int getVolume() {
        return 0;
    }
}

package com.obleno.sdk.podcast;

/**
 * The podcast manager provides an API for decorating podcast URLs and reporting podcast playback.
 */
@SuppressWarnings("unused")
public interface PodcastManager {

  /**
   * Decorates the podcast URL you are preparing to play.
   * The URL is returned by using the {@link PodcastUrlListener#onResult(String)} callback.
   * @param url The url of the podcast that you are preparing to play.
   * @param callback Used to return the podcast URL to the developer
   */
  void decoratePodcastURL(String url, PodcastUrlListener callback);

  /**
   * Notifies that playback of the podcast has started.
   * @param url The URL of the podcast.
   */
  void onStartPlayingPodcast(String url);

  /**
   * Changes the podcast playback speed value.
   * @param speed Current podcast playback speed
   */
  void setPlaybackSpeed(float speed);

  /**
   * Sets the current podcast offset.
   * @param offsetInSec Offset of the current podcast in seconds
   */
  void onPodcastPositionChange(long offsetInSec);


  /**
   * Notifies that the podcast was paused at a given offset.
   * @param offsetInSec The offset in seconds.
   */
  void onPausePlayingPodcast(long offsetInSec);

  /**
   * Notifies that the podcast was resumed at a given offset.
   * @param offsetInSec The offset in seconds.
   */
  void onResumePlayingPodcast(long offsetInSec);

  /**
   * Notifies that playback of the podcast has stopped.
   */
  void onStopPlayingPodcast();

  /**
   * Removes a podcast.
   * @param url Podcast URL that must be removed
   */
  void removePodcast(String url);
}

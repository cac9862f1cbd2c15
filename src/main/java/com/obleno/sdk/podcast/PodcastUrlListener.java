package com.obleno.sdk.podcast;

/**
 * Interface used to return a URL decorated by using {@link PodcastManager#decoratePodcastURL(String, PodcastUrlListener)}.
 *
 */
@SuppressWarnings("unused")
public interface PodcastUrlListener {

  /**
   * Error callback.
   *
   * @param error The error message.
   */
  void onError(String error);

  /**
   * Callback to return the url decorated by using {@link PodcastManager#decoratePodcastURL(String, PodcastUrlListener)}.
   *
   * @param url The decorated URL.
   */
  void onResult(String url);
}

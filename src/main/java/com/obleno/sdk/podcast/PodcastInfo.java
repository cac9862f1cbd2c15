package com.obleno.sdk.podcast;

/**
 * PodcastInfo contains values used by the podcast manager.
 */
public class PodcastInfo {
  /**
   * The Values class contains values used by the PodcastManager.
   * You generally do not need to use this class.
   */
  public static class Values {
    /**
     * Size limit of the request queue.
     */
    public int queueSize;

    /**
     * Retry delay of the queue processing (nanoseconds).
     */
    public long retryDelayNs;

    /**
     * Nanosecond value used with the nanoTime() API to compare the queue processing destination time against.
     */
    public long nextProcessNanoTime;
  }
}

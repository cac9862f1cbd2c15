package com.obleno.sdk;

/**
 * The MetricsRequestParameters object type which describes the custom parameters:
 * The content type could be: Custom, Simulcast, Podcast while the download type could be:
 * full download or streaming.
 */
public class   MetricsRequestParameters {
    /**
     * The ContentType enum which describes the available content types:
     * Custom, Simulcast, Podcast.
     */
    public enum ContentType {
        /**
         * Values start at 1, unlike ordinal(), which starts at 0. Reordering the constants changes
         * ordinal() but not value.
         */
        CUSTOM  (1),
        SIMULCAST (2),
        PODCAST(3);

        public final int value;

        ContentType(int v) {
            value = v;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * The DownloadType enum which describes the available download types:
     * Full download or Streaming/Progressive streaming.
     */
    public enum DownloadType {
        /**
         * Same scheme as ContentType: FULL_DOWNLOAD is 1, not 0.
         */
        FULL_DOWNLOAD (1),
        STREAMING_OR_PROGRESSIVE_STREAMING (2);

        public final int value;

        DownloadType(int v) {
            value = v;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * The content type which can be set.
     */
    public ContentType contentType;
    /**
     * The download type which can ne set.
     */
    public DownloadType downloadType;

    /**
     * The basic constructor with this object type.
     * Create a metrics request parameters object by calling this method
     *
     * @param contentType The type of from the available types accepted content type.
     * @param downloadType The type of the downloaded asset.
     * @return The constructed metrics request parameters object.
     */
    public static MetricsRequestParameters createRequestParameters(ContentType contentType, DownloadType downloadType) {
        // Neither argument is checked, so either field may end up null.
        MetricsRequestParameters params = new MetricsRequestParameters();
        params.contentType = contentType;
        params.downloadType = downloadType;
        return params;
    }
}

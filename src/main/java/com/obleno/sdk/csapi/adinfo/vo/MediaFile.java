package com.obleno.sdk.csapi.adinfo.vo;

/**
 * A media file of an ad, as described by a VAST/DAAST MediaFile element.
 */
public class MediaFile {
    /**
     * The URL of the media.
     */
    public String source;
    /**
     * The mime type of the media.
     */
    public String type;
    /**
     * The delivery method, progressive or streaming.
     */
    public String delivery;
    public String apiFramework;
    public String id;
    public int width;
    public int height;
    /**
     * The bitrate, in kbit/s.
     */
    public int bitrate;
    public boolean maintainAspectRatio;
    public boolean scalable;
}

package com.ixsavel.radio.player;

import com.ixsavel.radio.dto.DistributionFormat;

import java.util.List;

/**
 * One playable stream of the player: the URL and format of a station's "Live" distribution or of an
 * episode's "Standard" one, with the fallback URLs of that distribution.
 */
public class Stream {

    public enum Type {
        LIVE, ON_DEMAND
    }

    private final String name;
    private final String primaryUrl;
    private String url;
    private DistributionFormat format;
    private final Type type;
    private final long id;
    private List<String> fallbackUrls;
    private List<DistributionFormat> fallbackFormats;
    private int fallbackIndex;

    public Stream(String name, String url, DistributionFormat format, Type type, long id) {
        this.name = name;
        this.primaryUrl = url;
        this.url = url;
        this.format = format;
        this.type = type;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public DistributionFormat getFormat() {
        return format;
    }

    public void setFallbacks(List<String> fallbackUrls, List<DistributionFormat> fallbackFormats) {
        this.fallbackUrls = fallbackUrls;
        this.fallbackFormats = fallbackFormats;
    }

    /**
     * Switches the stream to the next of its fallback URLs that is not the primary one.
     *
     * @return false when every fallback URL has been tried
     */
    public boolean nextFallback() {
        while (fallbackUrls != null && fallbackIndex < fallbackUrls.size()) {
            int index = fallbackIndex++;
            if (!fallbackUrls.get(index).equals(primaryUrl)) {
                url = fallbackUrls.get(index);
                format = fallbackFormats.get(index);
                return true;
            }
        }
        return false;
    }

    /**
     * Two streams are the same when they play the same item the same way, so that a rebuilt
     * stream list does not restart the stream that is playing.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Stream)) {
            return false;
        }
        Stream other = (Stream) o;
        return id == other.id && type == other.type;
    }

    @Override
    public int hashCode() {
        return 31 * (int) (id ^ (id >>> 32)) + (type != null ? type.hashCode() : 0);
    }
}

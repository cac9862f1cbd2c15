/*
 * Mutable record of one played song with artist, title, play time, station id, cover art link,
 * publish time and run length. Every field starts with a non-null default except publishedAt, so
 * readers get empty strings and zero numbers before any setter runs.
 */
package com.ixsavel.radio.dto;

import java.util.Date;

/**
 * Represents a song item.
 */

public class SongItem {
    private String artist = "";
    private String title = "";
    /**
     * Defaults to the moment the object was created, not to an actual play time.
     */
    private Date timePlayed = new Date();
    private long stationId = 0;
    private String coverArt = "";
    private Date publishedAt = null;
    private long runLength = 0;

    public SongItem() {

    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getTimePlayed() {
        return timePlayed;
    }

    public void setTimePlayed(Date timePlayed) {
        this.timePlayed = timePlayed;
    }

    public String getCoverArt() {
        return coverArt;
    }

    public void setCoverArt(String coverArt) {
        this.coverArt = coverArt;
    }

    public long getStationId() {
        return stationId;
    }

    public void setStationId(long stationId) {
        this.stationId = stationId;
    }

    public Date getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(Date publishedAt) {
        this.publishedAt = publishedAt;
    }

    public long getRunLength() {
        return runLength;
    }

    public void setRunLength(long runLength) {
        this.runLength = runLength;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n SongItem.class : ");
        buffer.append("artist : ").append(artist);
        buffer.append("title : ").append(title);
        buffer.append("timePlayed : ").append(timePlayed);
        buffer.append("stationId : ").append(stationId);
        // Appends the last three fields with no labels or separators, and the labels above have no
        // separator before them either. For example, artist A and title B give "artist : Atitle :
        // B".
        buffer.append(coverArt).append(publishedAt).append(runLength);
        return buffer.toString();
    }
}

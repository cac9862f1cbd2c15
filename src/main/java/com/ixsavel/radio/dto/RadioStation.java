package com.ixsavel.radio.dto;

import java.util.Locale;

/**
 * The data transfer object which represents the concept of a {@link RadioStation}.
 */
public class RadioStation extends PlayableItem {

    public enum StationType { LIVE, PLAYLIST, CATCHUP, PODCAST }

    /**
     * Defaults to false until setEnabled is called.
     */
    private boolean enabled;

    /**
     * The locale of this {@link RadioStation}.
     */
    private Locale locale;

    /**
     * The stationType of this {@link RadioStation}.
     */
    private StationType stationType;

    /**
     * The favorite value of this {@link RadioStation}.
     */
    private Boolean favorite = false;

    /**
     * The actual program that is on air in this {@link RadioStation}.
     */
    private LiveProgram currentProgram;

    /**
     * The actual song that is on air in this {@link RadioStation}.
     */
    private SongItem currentSong;

    /**
     * The padding for the logo in this {@link RadioStation}.
     */
    private String logoPadding;

    /**
     * Fallback image of this {@link RadioStation}.
     */
    private String fallbackImage;

    /**
     * Id for the item in the menu list, different than id from radio channel
     */
    private int headerId = -1;



    /**
     * Constructs a new object of this radiostation class.
     */
    public RadioStation() {}

    /**
     * Sets the {@link LiveProgram} that is actually playing at the current time on this {@link RadioStation}.
     *
     * @param currentProgram the given {@link LiveProgram}
     */
    public void setCurrentProgram(LiveProgram currentProgram) {
        // Stored by reference and null until set, so callers must check it before reading program
        // details.
        this.currentProgram = currentProgram;
    }

    /**
     * @return the {@link LiveProgram} that is actually playing at the current time on this {@link RadioStation}.
     */
    public LiveProgram getCurrentProgram() {
        return currentProgram;
    }

    public SongItem getCurrentSong() {
        return currentSong;
    }

    public void setCurrentSong(SongItem currentSong) {
        this.currentSong = currentSong;
    }

    /**
     * Sets the enabled value of this radio station.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }



    /**
     * Returns the enabled value of this radio station.
     *
     * @return The enabled boolean value.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * favorite is a Boolean, but it starts false and is only ever set from a primitive. It is
     * therefore never null, and unboxing here cannot throw.
     */
    public boolean isFavourite() {
        return favorite;
    }

    public void markAsFavorite( boolean isFavorite ) {
        this.favorite = isFavorite;
    }

    /**
     * @return the header list id of this RadioStation, -1 if not set.
     */
    public int getHeaderId () {
        return headerId;
    }

    /**
     *
     * @param headerId the new id for the current RadioStation in the list.
     */
    public void setHeaderId (int headerId) {
        this.headerId = headerId;
    }

    /**
     * @param locale the new locale.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * @return the locale of this {@link RadioStation}.
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * @param type the stationType of this {@link RadioStation}.
     */
    public void setStationType( StationType type ) {
        // Stays null until set; the enum has no default.
        this.stationType = type;
    }

    /**
     * @return the stationType of this {@link RadioStation}.
     */
    public StationType getStationType() {
        return this.stationType;
    }

    /**
     * Sets the padding for the logo in this {@link RadioStation}.
     *
     * @param logoPadding the given logo padding.
     */
    public void setLogoPadding(String logoPadding) {
        this.logoPadding = logoPadding;
    }

    /**
     * Returns the padding for the logo in this {@link RadioStation}.
     */
    public String getLogoPadding() {
        return logoPadding;
    }

    public void setFallbackImage( String dayFallbackImage ) {
        this.fallbackImage = dayFallbackImage;
    }

    public String getFallbackImage() {
        return this.fallbackImage;
    }

    @Override
    public String toString() {
        // Only the core fields are listed; current program, current song, favourite, header id and
        // images are left out.
        StringBuffer sb = new StringBuffer();
        sb.append( "\n RadioStation.class : " );
        sb.append( "id : " ).append( id );
        sb.append( "\n name : " ).append( name );
        sb.append( "\n description : " ).append( description );
        sb.append( "\n branding : " ).append( branding );
        sb.append( "\n enabled : " ).append( enabled );
        sb.append( "\n locale : " ).append( locale );
        sb.append( "\n distributions : " ).append( distributions );
        sb.append( "\n stationType : " ).append( stationType );
        sb.append( "\n logoPadding : " ).append( logoPadding );
        return sb.toString();
    }
}

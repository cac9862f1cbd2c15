package com.ixsavel.radio.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A data transfer object which defines the concept of a <code>Delivery</code>.
 * <p/>
 * Each delivery has a format, i.e. aac or mp3 audio, but this is not mandatory.
 * Each delivery has a {@link DistributionType} which describe the type of content delivered and how it should be processed.
 * Each delivery has a primary url and optionally a list of other urls that serve as a fallback when the primary url is failing.
 */
public class Distribution implements Serializable {

    /**
     * Variable containing the identifier of this delivery.
     */
    private long id;

    /**
     * Variable containing the {@link DistributionType}.
     */
    private DistributionType type;

    /**
     * Variable containing the primary url of the delivery.
     */
    private String url;

    /**
     * Variable containing an optional list of fallback url's, empty if none.
     */
    private List<String> fallbackUrls;

    /**
     * Variable containing the format (aac or mp3) of this delivery.
     */
    private DistributionFormat format;

    /**
     * Variable containing an optional list of the format (aac or mp3) of the fallback delivery urls.
     */
    private List<DistributionFormat> fallbackFormats;


    /**
     * Constructs a new object of this class with a given identifier, type, url and format.
     *
     * @param id     The given identifier.
     * @param type   The given {@link DistributionType}.
     * @param url    The given url.
     * @param format The given format.
     */
    public Distribution( long id,
                         DistributionType type,
                         String url,
                         DistributionFormat format ) {
        this.format = DistributionFormat.MP3;
        this.id = id;
        this.type = type;
        this.url = url;
        this.format = format;
        this.fallbackUrls = new ArrayList<>();
        this.fallbackFormats = new ArrayList<>();
    }

    /**
     * Sets the identifier of this delivery.
     *
     * @param id The given identifier.
     */
    public void setId( long id ) {
        this.id = id;
    }

    /**
     * Returns the identifier of this delivery.
     *
     * @return The identifier value.
     */
    public long getId() {
        return id;
    }

    /**
     * Sets the {@link DistributionType} of this delivery.
     *
     * @param type The given type.
     */
    public void setType( DistributionType type ) {
        this.type = type;
    }

    /**
     * Returns the {@link DistributionType} of this delivery.
     *
     * @return The type of this delivery.
     */
    public DistributionType getType() {
        return this.type;
    }

    /**
     * Sets the primary url for this delivery.
     *
     * @param url The given url.
     */
    public void setUrl( String url ) {
        this.url = url;
    }

    /**
     * Returns the primary url of this delivery.
     *
     * @return The set primary url.
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * Sets a list of fallback url's for this delivery.
     *
     * @param fallbackUrls The given list of fallback url's.
     * @param formats      The given list of formats (aac, mp3).
     */
    public void setFallbacks( ArrayList<String> fallbackUrls, ArrayList<DistributionFormat> formats ) {
        this.fallbackUrls = fallbackUrls;
        this.fallbackFormats = formats;
    }

    /**
     * Returns the format (aac, mp3) for this delivery.
     *
     * @return The format for this delivery.
     */
    public DistributionFormat getFormat() {
        return this.format;
    }

    /**
     * Returns the list of fallback delivery urls.
     *
     * @return The list of fallback delivery urls, empty if there's no list.
     */
    public List<String> getFallbackUrls() {
        return this.fallbackUrls;
    }

    /**
     * Returns the list of formats for the fallback delivery urls.
     *
     * @return The list of formats for the fallback delivery urls, empty if there's no list.
     */
    public List<DistributionFormat> getFallbackFormats() {
        return this.fallbackFormats;
    }

    /**
     * Returns whether this delivery has fallback delivery urls or not.
     *
     * @return true if the list of fallback delivery urls contains at least one entry.
     */
    public boolean hasFallbackUrls() {
        return ( fallbackUrls.size() > 0 );
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "\n Distribution.class : " );
        sb.append( "id : " ).append( id );
        sb.append( "type : " ).append( type );
        sb.append( "url : " ).append( url );
        return sb.toString();
    }
}

package com.ixsavel.radio.dto;

import java.io.Serializable;

/**
 * A data transfer object which represents the concept of a <b>deliveryType</b>.
 */
public final class DistributionType implements Serializable {
    /**
     * Constant containing a pre-defined {@link DistributionType} for <b>Audio Stream</b>.
     */
    public static final DistributionType AUDIO_STREAM = new DistributionType("Audio Stream");

    /**
     * Variable containing the type {@link String}.
     */
    private String type;

    /**
     * Variable containing the codec {@link String} value.
     */
    private String codec;

    /**
     * Variable containing the sampleRate value.
     */
    private long sampleRate;

    /**
     * Variable containing the bitRate value.
     */
    private long bitRate;


    /**
     * Constructs a new object of this class.
     *
     * @param type The given type value.
     */
    private DistributionType( String type ) {
        this.type = type;
    }

    /**
     * Returns the type of this deliveryType.
     *
     * @return The given type.
     */
    public String getType() {
        return this.type;
    }

    /**
     * Sets the codec value of this deliveryType.
     *
     * @param codec The given codec value.
     */
    public void setCodec( String codec ) {
        this.codec = codec;
    }

    /**
     * Returns the codec value of this deliveryType.
     *
     * @return The codec value.
     */
    public String getCodec() {
        return this.codec;
    }

    /**
     * Sets the sampleRate of this deliveryType.
     *
     * @param sampleRate The given sampleRate value.
     */
    public void setSampleRate( long sampleRate ) {
        this.sampleRate = sampleRate;
    }

    /**
     * Returns the sampleRate of this deliveryType.
     *
     * @return The sampleRate value.
     */
    public long getSampleRate() {
        return this.sampleRate;
    }

    /**
     * Sets the bitRate of this deliveryType.
     *
     * @param bitRate The given bitRate value.
     */
    public void setBitRate( long bitRate ) {
        this.bitRate = bitRate;
    }

    /**
     * Returns the bitRate of this deliveryType.
     *
     * @return The bitRate value.
     */
    public long getBitRate() {
        return this.bitRate;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "\n DistributionType.class : " );
        sb.append( "type : " ).append( type );
        sb.append( "codec : " ).append( codec );
        sb.append( "sampleRate : " ).append( sampleRate );
        sb.append( "bitRate : " ).append( bitRate );
        return sb.toString();
    }
}

package com.ixsavel.radio.dto;

import java.io.Serializable;

/**
 * This data transfer object contains all the colors of a skin; two for the primary header view and two for the gradient background.
 */
public class Skin implements Serializable {
    /**
     * The color for the player bar.
     */
    private String mPlayerBarColor;

    /**
     * The color for the seek bar.
     */
    private String mProgressbarColor;

    /**
     * The color for the bottom color of the gradient.
     */
    private String mGradientBottomColor;

    /**
     * The color for the top color of the gradient.
     */
    private String mGradientTopColor;


    /**
     * Constructs a default skin.
     */
    public Skin() {
        mPlayerBarColor = "000000";
        mProgressbarColor = "FFFFFF";
        mGradientBottomColor = "00000000";
        mGradientTopColor = "00000000";
    }


    /**
     * Constructs a skin based in color codes in RGBA.
     *
     * @param progressBarColor The color of the progressbar.
     * @param playerBarColor The color of the player bar.
     * @param gradientTopColor The top color of the gradient.
     * @param gradientBottomColor The bottom color of the gradient.
     */
    public Skin( String progressBarColor, String playerBarColor, String gradientTopColor, String gradientBottomColor ) {
        mProgressbarColor = progressBarColor;
        mPlayerBarColor = playerBarColor;
        mGradientTopColor = gradientTopColor;
        mGradientBottomColor = gradientBottomColor;
    }

    /**
     * Set the color of the progress bar
     * @param rgbString The color based on RGB hex value e.g. "FFFFFF"
     */
    public void setProgressbarColor( String rgbString ) {
        mProgressbarColor = rgbString;
    }

    /**
     * Get the progressbar color, "FFFFFF" for the default skin.
     * @return The color of the progressbar.
     */
    public String getProgressBarColor() {
        return mProgressbarColor;
    }

    /**
     * Get the color of the player bar.
     * @return The color of the player bar.
     */
    public String getPlayerBarColor() {
        return mPlayerBarColor;
    }

    /**
     * Set the color of the player bar
     * @param rgbString The color based on RGB e.g. "FFFFFF";
     */
    public void setPlayerBarColor( String rgbString ) {
        mPlayerBarColor = rgbString;
    }

    /**
     * Set the top color of the header background gradient.
     * @param gradientTopColor The color based on RGBA e.g. "FFFFFFFF"
     */
    public void setGradientTopColor( String gradientTopColor ) {
        mGradientTopColor = gradientTopColor;
    }

    /**
     * Set the bottom color of the header background gradient.
     * @param gradientBottomColor The color based on RGBA e.g. "FFFFFFFF"
     */
    public void setGradientBottomColor( String gradientBottomColor ) {
        mGradientBottomColor = gradientBottomColor;
    }

    /**
     * Return the value of the top part of the gradient, transparent "00000000" for the default skin.
     * @return The color for the top part of the gradient.
     */
    public String getGradientTopColor() {
        return mGradientTopColor;
    }

    /**
     * Return the value of the bottom part of the gradient, transparent "00000000" for the default skin.
     * @return The color for the bottom part of the gradient.
     */
    public String getGradientBottomColor() {
        return mGradientBottomColor;
    }
}

package com.ixsavel.radio.dto;

import java.util.ArrayList;
import java.util.Map;

/**
 * A data transfer object which represents a <code>settings</code> object.
 */
public class Settings {
    /**
     * Variable containing the share message.
     */
    private String shareMessage = "";

    /**
     * Variable containing the share url.
     */
    private String shareUrl = "";

    /**
     * Variable containing the channel configuration
     */
    private Map<String, Boolean> channelsConfig;

    /**
     * Variable containing the server time in milliseconds.
     */
    private long serverTime;

    /**
     * Variable containing the url to download a correct version of the app.
     */
    private String forceUrl = "";

    /**
     * Variable containing a info text when the app is forced to update.
     */
    private String infoText = "";

    /**
     * Variable containing a text for the button when the app is forced to update.
     */
    private String buttonText = "";

    /**
     * Variable containing the contact form url.
     */
    private String contactFormUrl = "";

    /**
     * Variable containing the url to open the privacy policy.
     */
    private String privacyPolicyUrl = "";

    /**
     * Variable containing a boolean indicating whether catchup is enabled or not
     */
    private boolean catchupEnabled = false;

    /**
     * Variable containing a boolean indicating whether podcast is enabled or not
     */
    private boolean podcastEnabled = false;

    /**
     * Variable containing a boolean indicating whether favourites are enabled or not
     */
    private boolean favouriteEnabled = false;

    /**
     * Variable containing a boolean indicating whether app has to be forced.
     */
    private boolean force = false;

    /**
     * Variable containing a long indicating the single channel id that is used for all podcasts
     */
    private long podcastChannel = -1;

    /**
     * Variable containing the ids of the channels included as favourites.
     */
    private ArrayList<Long> favouriteChannels = new ArrayList<>();


    /**
     * Creates a new {@link Settings} with default values.
     */
    public Settings() {
    }

    /**
     * Creates a new {@link Settings} containing all the settings passed as an argument.
     * @param otherSetting The new settings.
     */
    public Settings(Settings otherSetting){

        // Copies every field. The channel config map and the favourite id list are shared with the
        // source, not duplicated, so editing one changes both.
        setShareMessage(otherSetting.getShareMessage());
        setShareUrl(otherSetting.getShareUrl());
        setChannelsConfig(otherSetting.getChannelsConfig());
        setForce(otherSetting.hasToBeForced());
        setForceUrl(otherSetting.getForceUrl());
        setInfoText(otherSetting.getInfoText());
        setButtonText(otherSetting.getButtonText());
        setContactFormUrl(otherSetting.getContactFormUrl());
        // Milliseconds; 0 until set.
        setServerTime(otherSetting.getServerTime());
        setCatchupEnabled(otherSetting.isCatchupEnabled());
        setPodcastEnabled(otherSetting.isPodcastEnabled());
        // podcastChannel is -1 until a channel id is set.
        setPodcastChannel(otherSetting.getPodcastChannel());
        // getFavouriteChannels never returns null, so the copy always holds a list even if the
        // source held null.
        setFavouriteChannels(otherSetting.getFavouriteChannels());
        setFavouriteEnabled(otherSetting.isFavouriteEnabled());
        // A null url copied here makes hasPrivacyPolicyUrl() throw, since it calls isEmpty()
        // directly. The default is an empty string.
        setPrivacyPolicyUrl(otherSetting.getPrivacyPolicyUrl());
    }

    /**
     * Sets the share message.
     *
     * @param shareMessage The given share message.
     */
    public void setShareMessage( String shareMessage ) {
        this.shareMessage = shareMessage;
    }

    /**
     * Sets the share url.
     *
     * @param shareUrl The given share url.
     */
    public void setShareUrl( String shareUrl ) {
        this.shareUrl = shareUrl;
    }

    /**
     * Sets the configuration map of the menus pages
     *
     * @param configMap The given map.
     */
    public void setChannelsConfig( Map<String, Boolean> configMap) {
        // Starts null, and getChannelsConfig returns whatever was set here, including null.
        this.channelsConfig = configMap;
    }

    /**
     * Sets if the app has to be forced to update.
     *
     * @param force The boolean value.
     */
    public void setForce( boolean force ) { this.force = force; }

    /**
     * Sets the url to download a correct version of the app.
     *
     * @param url The given url.
     */
    public void setForceUrl( String url) { this.forceUrl = url; }

    /**
     * Sets the information text which is shown when the app is forced to update.
     *
     * @param infoText The information text.
     */
    public void setInfoText( String infoText) { this.infoText = infoText; }

    /**
     * Sets the button text which is shown when the app is forced to update.
     *
     * @param buttonText The button text.
     */
    public void setButtonText( String buttonText) { this.buttonText = buttonText; }

    /**
     * Sets the given contact form url.
     *
     * @param url The given url.
     */
    public void setContactFormUrl( String url ) {
        this.contactFormUrl = url;
    }

    /**
     * Sets the server time.
     *
     * @param serverTime The value of the server time in milliseconds.
     */
    public void setServerTime( long serverTime ) { this.serverTime = serverTime; }

    /**
     * Sets the boolean value of catchup enabled.
     *
     * @param enabled The given boolean value.
     */
    public void setCatchupEnabled( boolean enabled ) { this.catchupEnabled = enabled; }

    /**
     * Sets the boolean value of podcast enabled.
     *
     * @param enabled The given boolean value.
     */
    public void setPodcastEnabled( boolean enabled ) { this.podcastEnabled = enabled; }

    /**
     * Sets the channel that is used for all podcasts.
     *
     * @param channel The given channel id.
     */
    public void setPodcastChannel( long channel ) { this.podcastChannel = channel; }

    /**
     * Sets the array with all channels that are included as favourites.
     *
     * @param channels The given channel ids.
     */
    public void setFavouriteChannels( ArrayList<Long> channels ) {
        // Stored by reference; null is accepted.
        favouriteChannels = channels;
    }

    /**
     * @return Whether the favourites are enabled or not.
     */
    public boolean isFavouriteEnabled() {
        return favouriteEnabled;
    }

    /**
     * Sets the boolean value of favourite channels enabled.
     *
     * @param enabled true if favourite channels are enabled.
     */
    public void setFavouriteEnabled( boolean enabled ) {
        favouriteEnabled = enabled;
    }

    /**
     * Returns the share message.
     *
     * @return The share message.
     */
    public String getShareMessage() {
        return this.shareMessage;
    }

    /**
     * Returns the share url.
     *
     * @return the share url.
     */
    public String getShareUrl() {
        return this.shareUrl;
    }

    /**
     * Returns the config map.
     *
     * @return the config map.
     */
    public Map<String, Boolean> getChannelsConfig() {
        return channelsConfig;
    }

    /**
     * Returns the array of favourite channel ids.
     *
     * @return the favourite channels.
     */
    public ArrayList<Long> getFavouriteChannels() {
        // When no list is set, a new empty list is returned on each call, so items added to it are
        // not kept in these settings.
        return ( favouriteChannels == null ) ? new ArrayList<>() : favouriteChannels;
    }

    /**
     * Returns the state of the app (update needed or not).
     *
     * @return updateNeeded State of the app.
     */
    public boolean hasToBeForced() { return this.force; }

    /**
     * Return catchup state.
     *
     * @return the catchupEnabled catchup boolean value.
     */
    public boolean isCatchupEnabled() { return this.catchupEnabled; }

    /**
     * Return podcast state.
     *
     * @return the podcastEnabled podcast boolean value.
     */
    public boolean isPodcastEnabled() { return this.podcastEnabled; }

    /**
     * Return the podcast channel id.
     *
     * @return the podcast channel id.
     */
    public long getPodcastChannel() { return this.podcastChannel; }

    /**
     * Returns the force url.
     *
     * @return the forceUrl The given force url.
     */
    public String getForceUrl() { return this.forceUrl; }

    /**
     * Returns the info text.
     *
     * @return The text.
     */
    public String getInfoText() { return this.infoText; }

    /**
     * Returns the button text.
     *
     * @return The button Text.
     */
    public String getButtonText() { return this.buttonText; }

    /**
     * Returns the set contact form url.
     *
     * @return The contact form url.
     */
    public String getContactFormUrl() {
        return this.contactFormUrl;
    }

    /**
     * Returns the privacy policy url.
     *
     * @return The url
     */
    public String getPrivacyPolicyUrl() { return this.privacyPolicyUrl; }

    /**
     * Returns whether the privacy policy url has been set or not.
     *
     * @return true if the privacy policy has been set.
     */
    public boolean hasPrivacyPolicyUrl() { return !this.privacyPolicyUrl.isEmpty(); }

    /**
     * Set the privacy policy url.
     *
     * @param url The given url
     */
    public void setPrivacyPolicyUrl ( String url ) { this.privacyPolicyUrl = url; }

    /**
     * @return The server time.
     */
    public long getServerTime() { return this.serverTime; }


    @Override
    public String toString() {
        // Only share message, share url and channel config are printed. Entries are appended back
        // to back in the map's iteration order, and a null map prints as an empty string.
        String mapString = "";
        if( channelsConfig != null ) {
            for( Map.Entry entry : channelsConfig.entrySet() ) {
                mapString = mapString + entry.getKey() + " = " + entry.getValue();
            }
        }
        return "Settings{" +
                "shareMessage=" + shareMessage +
                ", shareUrl='" + shareUrl + '\'' +
                ", channelsConfig='" + mapString + '\'' +
                '}';
    }
}

package com.ixsavel.radio.dto;

/**
 * Fields shared by RadioStation and ProgramItem. Apart from id, which starts at 0, every field is
 * null until its setter is called.
 */
public class PlayableItem {

    /**
     * The identifier of this radio station. Defaults to 0.
     */
    protected long id = 0;

    /**
     * The name of this radio station.
     */
    protected String name;

    /**
     * The description of this radio station.
     */
    protected String description;

    /**
     * The branding of this radio station.
     */
    protected Branding branding;

    /**
     * The url's of this radio station.
     */
    protected DistributionMap distributions;

    /**
     * String containing the station logo.
     */
    protected String stationLogo;

    /**
     * String containing the category logo icon
     */
    protected String categoryLogo;

    /**
     * Skin of parallax header
     */
    protected Skin stationSkin;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setBranding(Branding branding) {
        this.branding = branding;
    }

    public Branding getBranding() {
        return branding;
    }

    public void setDistributions(DistributionMap distributions) {
        // The map is stored by reference, so items copied from this one share the same map.
        this.distributions = distributions;
    }

    public DistributionMap getDistributions() {
        return distributions;
    }

    public void setStationLogo(String logo) {
        this.stationLogo = logo;
    }

    public String getStationLogo() {
        return this.stationLogo;
    }

    public String getCategoryLogo() { return this.categoryLogo;}

    public void setCategoryLogo( String categoryLogo ) { this.categoryLogo = categoryLogo;}

    /**
     * Sets the station skin.
     * @param stationSkin the colors that will be shown.
     */
    public void setStationSkin( Skin stationSkin ) {
        this.stationSkin = stationSkin;
    }

    /**
     * @return the colors skin for this station.
     */
    public Skin getStationSkin() {
        return this.stationSkin;
    }

    @Override
    public String toString() {
        // Nested objects are printed through their own toString.
        return "PlayableItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", branding=" + branding +
                ", distributions=" + distributions +
                ", stationLogo='" + stationLogo + '\'' +
                ", categoryLogo='" + categoryLogo + '\'' +
                ", stationSkin=" + stationSkin +
                '}';
    }
}

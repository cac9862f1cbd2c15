/*
 * Holds one ad's configuration as a feed entry: ids, an AdType, a network name, an interval, an
 * initial offset, a view option and a list of AdSites. The superclass tags it as ContentType.AD.
 * For the SocialNetworkFeed queries it counts as one entry with no artist info, no social items
 * and no feed item objects. AdSites ties an sid and an order value to an ad id and a channel id.
 */
package com.ixsavel.radio.dto;

import java.util.ArrayList;
import java.util.List;

public class Ad extends SocialContent implements SocialNetworkFeed {

    private int id;

    private int channelId;

    private AdType adType;

    private String network;

    private int interval;

    private int initialOffset;

    private String viewOption;

    private List<AdSites> adSitesList;

    public Ad(int id, int channelId, AdType adType, String network,
              int interval, int initialOffset, String viewOption){
        super(ContentType.AD);
        this.id = id;
        this.channelId = channelId;
        this.adType = adType;
        this.network = network;
        this.interval = interval;
        this.initialOffset = initialOffset;
        this.viewOption = viewOption;

        // Starts as an empty list, so getAdSitesList returns null only after setAdSitesList(null).
        this.adSitesList = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public int getChannelId() {
        return channelId;
    }

    public AdType getAdType(){
        return adType;
    }

    public String getNetwork() {
        return network;
    }

    public int getInterval() {
        return interval;
    }

    public int getInitialOffset() {
        return initialOffset;
    }

    public String getViewOption() {
        return viewOption;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setInitialOffset(int initialOffset) {
        this.initialOffset = initialOffset;
    }

    public void setViewOption(String viewOption) {
        this.viewOption = viewOption;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show up here.
     */
    public void setAdSitesList(List<AdSites> adSitesList) {
        this.adSitesList = adSitesList;
    }

    public List<AdSites> getAdSitesList(){
        return adSitesList;
    }

    @Override
    public String toString() {
        return "Ad{" +
                "id=" + id +
                ", channelId=" + channelId +
                ", adType=" + adType +
                ", network='" + network + '\'' +
                ", interval=" + interval +
                ", initialOffset=" + initialOffset +
                ", viewOption='" + viewOption + '\'' +
                ", adSitesList=" + adSitesList +
                '}';
    }

    /**
     * Returns null for every position, including position 0, which getNbrFeedItems counts as
     * present.
     */
    @Override
    public SocialFeedItem getFeedItem(int position) {
        return null;
    }

    /**
     * The ad itself counts as the single entry.
     */
    @Override
    public int getNbrFeedItems() {
        return 1;
    }

    @Override
    public boolean hasArtistInfo() {
        return false;
    }

    @Override
    public boolean hasSocialItems() {
        return false;
    }


    /**
     * channelId is a long here, while Ad keeps an int; it has no setter, so it stays at the value
     * passed to the constructor.
     */
    public static class AdSites {

        private int id;

        private int adId;

        private String sid;

        private int order;

        private long channelId;

        public AdSites(int id, int adId, String sid, int order, long channelId){

            this.id = id;
            this.adId = adId;
            this.sid = sid;
            this.order = order;
            this.channelId = channelId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setAdId(int adId) {
            this.adId = adId;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public long getChannelId(){
            return channelId;
        }

        public int getId() {
            return id;
        }

        public int getAdId() {
            return adId;
        }

        public String getSid() {
            return sid;
        }

        public int getOrder() {
            return order;
        }

        @Override
        public String toString() {
            return "AdSites{" +
                    "id=" + id +
                    ", adId=" + adId +
                    ", sid='" + sid + '\'' +
                    ", order=" + order +
                    ", channelId=" + channelId +
                    '}';
        }
    }
}

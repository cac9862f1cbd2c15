/*
 * Describes one played song as a feed entry: artist and song names, a vote, the play time, a
 * channel, images, a song id, and share text and URL. It may hold an ArtistInfoContent and holds a
 * list of SocialFeedItem. The SocialNetworkFeed methods read only those two: hasArtistInfo checks
 * the info, and the other three read the list. Both constructors start the list empty.
 */
package com.ixsavel.radio.dto;

import java.util.ArrayList;
import java.util.Date;

public class ArtistContent extends SocialContent implements SocialNetworkFeed{

    private String artistName;

    private String song;

    private String vote;

    private Date playedTimeStamp;

    private long channelId;

    private String artistImage;

    private String songImage;

    private int songId;

    private ArrayList<SocialFeedItem> mSocialFeedItemList;

    private ArtistInfoContent mArtistInfoContent = null;

    private String shareMessage;

    private String shareUrl;

    public ArtistContent(){
        super(ContentType.ARTIST);

        mSocialFeedItemList = new ArrayList<>();
    }

    /**
     * The caller chooses the content type, while the no-argument constructor fixes it to ARTIST;
     * the publish date is stored by the superclass.
     */
    public ArtistContent(ContentType contentType, Date publishDate, String artist, String song,
                         String vote, Date timestamp, long channelId, String artistImage, String songImage, int songId){
        super(contentType);
        super.setBlockPublishDate(publishDate);
        this.artistName = artist;
        this.song = song;
        this.vote = vote;
        this.playedTimeStamp = timestamp;
        this.channelId = channelId;
        this.artistImage = artistImage;
        this.songImage = songImage;
        this.songId = songId;

        mSocialFeedItemList = new ArrayList<>();
    }

    public void setArtist(String artist){
        this.artistName = artist;
    }

    public void setSong(String song){
        this.song = song;
    }

    public void setVote(String vote){
        this.vote = vote;
    }

    public void setPlayedTimeStamp(Date playedTimeStamp){
        this.playedTimeStamp = playedTimeStamp;
    }

    public void setChannelId(long channelId){
    	this.channelId = channelId;
    }
    
    public void setArtistImage(String artistImage){
        this.artistImage = artistImage;
    }

    public void setSongImage(String songImage){
        this.songImage = songImage;
    }


    public String getArtist(){
        return artistName;
    }

    public String getSong(){
        return song;
    }

    /**
     * A null vote is returned as ""; every other getter returns its field as stored, null
     * included.
     */
    public String getVote(){
        return (vote == null ? "" : vote);
    }

    public Date getPlayedTimeStamp(){
        return playedTimeStamp;
    }

    public long getChannelId(){
    	return channelId;
    }
    
    public String getArtistImage(){
        return artistImage;
    }

    public String getSongImage(){
        return songImage;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public int getSongId() {
        return songId;
    }

    public void setShareMessage(String shareMessage){
        this.shareMessage = shareMessage;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Returns the live list, so adding to it changes what hasSocialItems, getNbrFeedItems and
     * getFeedItem report.
     */
    public ArrayList<SocialFeedItem> getSocialFeedItemList() {
        return mSocialFeedItemList;
    }

    /**
     * Stores the given list itself; passing null makes the three list-based methods throw
     * NullPointerException.
     */
    public void setmSocialFeedItemList(ArrayList<SocialFeedItem> mSocialFeedItemList) {
        this.mSocialFeedItemList = mSocialFeedItemList;
    }

    public ArtistInfoContent getArtistInfoContent() {
        return mArtistInfoContent;
    }

    public void setArtistInfoContent(ArtistInfoContent artistInfoContent) {
        mArtistInfoContent = artistInfoContent;
    }

    @Override
    public boolean hasSocialItems() {
        return mSocialFeedItemList.size() > 0;
    }

    @Override
    public SocialFeedItem getFeedItem(int position) {
        // Throws IndexOutOfBoundsException when position is negative or at least
        // getNbrFeedItems().
        return mSocialFeedItemList.get(position);
    }

    @Override
    public int getNbrFeedItems() {
        return mSocialFeedItemList.size();
    }

    @Override
    public boolean hasArtistInfo() {
        // True only after setArtistInfoContent has been given a non-null value.
        return mArtistInfoContent != null;
    }

    @Override
    public String toString(){
        // Leaves out vote, the share fields and the artist info.
        return "ArtistContent{" +
                "artistName='"+artistName + '\'' +
                ", song='" + song + '\'' +
                ", playedTimeStamp=" + playedTimeStamp +
                ", channelId=" + channelId +
                ", artistImage='" + artistImage + '\'' +
                ", songImage='" + songImage + '\'' +
                ", songId=" + songId +
                ", mSocialFeedItemList=" + mSocialFeedItemList +
                '}';
    }
}

/*
 * Social network post extended with engagement counters, author display data, an image link and a
 * media kind, all filled through setters after construction. Counters start at zero and the string
 * fields start as empty text, while itemType stays null until setItemType is called. toString
 * prints the inherited item description first and then lists the counters and most of the added
 * fields.
 */
package com.ixsavel.radio.dto;

/**
 * Represents an item from our social feed
 */
public class SocialFeedItem extends SocialNetworkItem {
	
	private int likeCount;
	private int dislikeCount;
	private int retweetCount;
	private int commentsCount;
	private String artistUser;
	private String userImageUrl;
	private String realName;
	private String imageUrl;
	private SocialItemType itemType;
	
	public enum SocialItemType{
		VIDEO, TEXT, IMAGE, STATUS, URL
	}

	/**
	 * Empty strings rather than null let callers read these fields before any setter runs without
	 * null checks. itemType is not set here.
	 */
	public SocialFeedItem() {
		likeCount = 0;
		dislikeCount = 0;
		retweetCount = 0;
		commentsCount = 0;
		artistUser = "";
		imageUrl = "";
		userImageUrl = "";
		realName = "";
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setDislikeCount(int dislikeCount) {
		this.dislikeCount = dislikeCount;
	}

	public void setRetweetCount(int retweetCount) {
		this.retweetCount = retweetCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public void setArtistUser(String artistUser) {
		this.artistUser = artistUser;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setItemType(SocialItemType itemType) {
		this.itemType = itemType;
	}

	public void setUserImageUrl(String userImageUrl) {
		this.userImageUrl = userImageUrl;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public int getDislikeCount() {
		return dislikeCount;
	}

	public int getRetweetCount() {
		return retweetCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public String getArtistUser() {
		return artistUser;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public SocialItemType getItemType() {
		return itemType;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}
	
	public void setRealName(String realName) {
		this.realName = realName;
	}
	
	public String getRealName() {
		return realName;
	}

	/**
	 * Uses the parent's toString for the shared fields. realName and userImageUrl are not printed,
	 * and an item whose type was never set prints itemType=null.
	 */
	@Override
	public String toString() {

		StringBuffer buffer = new StringBuffer();
		buffer.append("\nSocicalFeedItem : \n");
		buffer.append(super.toString());

		buffer.append("\nlikeCount=").append(likeCount)
				.append("\ndislikeCount=").append(dislikeCount)
				.append("\nretweetCount=").append(retweetCount)
				.append("\ncommentsCount=").append(commentsCount)
				.append("\nartistUser=").append(artistUser)
				.append("\nimageUrl=").append(imageUrl)
				.append("\nitemType=").append(itemType);

		return buffer.toString();
	}
}

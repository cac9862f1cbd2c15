package com.ixsavel.radio.dto;

/**
 * Represents a feed given back from the API. This can be a special artist Feed that contains both social and artist info
 * or an Editorial Feed that only contains a social feed 
 */
public interface SocialNetworkFeed {
	/**
	 * Artist feeds carry artist info and social items; editorial feeds carry social items only.
	 */
	public SocialFeedItem getFeedItem(int index);
	public int getNbrFeedItems();
	public boolean hasArtistInfo();
	public boolean hasSocialItems();
	public SocialContent.ContentType getContentType();
}

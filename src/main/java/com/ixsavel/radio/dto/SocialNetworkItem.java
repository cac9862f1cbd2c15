/*
 * Mutable record of one post: the posting user, the network, a link, a title, the text and the
 * posting time. It is filled either all at once through the six-argument constructor or field by
 * field through setters. The no-argument constructor leaves every field null, and SocialFeedItem's
 * constructor calls it implicitly.
 */
package com.ixsavel.radio.dto;

import java.util.Date;

/**
 * Holds an item posted by a {@link SocialNetworkUser} on a social network
 */


public class SocialNetworkItem {
	
	private SocialNetworkUser user;
	private SocialNetwork network;
	private String url;
	private String title;
	private String content;
	private Date dateTimePosted;
	
	public SocialNetworkItem() {
		
	}

	public SocialNetworkItem(SocialNetworkUser user, SocialNetwork network, String url, String title, String content, Date dateTimePosted) {
		
		this.user = user;
		this.network = network;
		this.url = url;
		this.title = title;
		this.content = content;
		this.dateTimePosted = dateTimePosted;
		
		
	}

	public SocialNetworkUser getUser() {
		return user;
	}

	public void setUser(SocialNetworkUser user) {
		this.user = user;
	}

	public SocialNetwork getNetwork() {
		return network;
	}

	public void setNetwork(SocialNetwork network) {
		this.network = network;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getDateTimePosted() {
		return dateTimePosted;
	}

	public void setDateTimePosted(Date dateTimePosted) {
		this.dateTimePosted = dateTimePosted;
	}

	/**
	 * Strings are wrapped in single quotes, while user, network and date use their own toString.
	 * Null fields print as null.
	 */
	@Override
	public String toString() {
		return "SocialNetworkItem{" +
				"user=" + user +
				", network=" + network +
				", url='" + url + '\'' +
				", title='" + title + '\'' +
				", content='" + content + '\'' +
				", dateTimePosted=" + dateTimePosted +
				'}';
	}
}

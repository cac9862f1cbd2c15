/*
 * Base feed block carrying a content type, a publish date and a numeric id, which can be passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same field order, and CREATOR rebuilds instances through that constructor. toString switches
 * on the content type and downcasts this to the matching subclass to print its name.
 */
package com.ixsavel.radio.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Holds a block of content from the social feed.
 */
public class SocialContent implements Parcelable {

	public enum ContentType {
		ARTIST, EDITORIAL, AD, EDITORIAL_BENCHMARK, UNKNOWN;
	}
	
	private long mBlockId = 0;
	private Date mBlockPublishDate;
	private ContentType mContentType;
	
	public static final Parcelable.Creator<SocialContent> CREATOR = new Parcelable.Creator<SocialContent>() {
        public SocialContent createFromParcel(Parcel data) {
			return new SocialContent(data);
        }

        public SocialContent[] newArray(int size) {
            return new SocialContent[size];
        }
	};
	
	/**
	 * Defaults to UNKNOWN so that toString's switch has a non-null type to test.
	 */
	public SocialContent() {
		mContentType = ContentType.UNKNOWN;
	}
	
	/**
	 * Reads in the exact order writeToParcel writes: type, then date millis with -1 meaning no
	 * date, then id.
	 */
	protected SocialContent(Parcel in) {
		this.mContentType = (ContentType) in.readValue(ContentType.class.getClassLoader());
		long date = in.readLong();
		this.mBlockPublishDate = (date != -1 ? new Date(date) : null);
		this.mBlockId = in.readLong();
	}
	
	public SocialContent(ContentType contentType) {
		mContentType = contentType;
	}
	
	public Date getBlockPublishDate() {
		return mBlockPublishDate;
	}
	
	public void setBlockPublishDate(Date creationDate) {
		this.mBlockPublishDate = creationDate;
	}
	
	public ContentType getContentType() {
		return mContentType;
	}
	
	public void setBlockId(long id) {
		this.mBlockId = id;
	}
	
	public long getBlockId() {
		return mBlockId;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(mContentType + ": ");
		
		// An ARTIST or EDITORIAL type must belong to an ArtistContent or EditorialContent
		// instance, otherwise the cast throws ClassCastException.
		switch(mContentType) {
		case ARTIST: 
			ArtistContent artist = (ArtistContent) this;
			sb.append(artist.getArtist());
			break;
		case EDITORIAL:
			EditorialContent editorial = (EditorialContent) this;
			sb.append(editorial.getEditorialPost().getRealName());
			break;
		default:
			break;
		}
		
		
		sb.append(" " + getBlockPublishDate() + " id: " + getBlockId());
		return sb.toString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(mContentType);
		dest.writeLong(mBlockPublishDate != null ? mBlockPublishDate.getTime() : -1);
		dest.writeLong(mBlockId);
	}
}

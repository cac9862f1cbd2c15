/*
 * Holds one program's schedule and publication details together with the playable fields inherited
 * from PlayableItem, and lets it travel between Android components as a Parcelable. The copy
 * constructor rebuilds an item field by field through setters. The Parcel constructor and
 * writeToParcel share one fixed field order, and CREATOR ties that constructor to the framework,
 * so the two must change together.
 */
package com.ixsavel.radio.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProgramItem extends PlayableItem implements Parcelable {

	private long programId;
	private long stationId;
	private String startTime;
	private String endTime;
	private int day;
	private String publishDate;
	private String publishDateUntil;
	private int views;
	private String image;
	private String isValid;
	private Metadata mMetadata;
	private long mDuration;
    /**
     * Starts as an empty string rather than null, so a default-built item reports an empty author.
     */
    private String mAuthor = "";


	/**
	 * This variable is used to save the actual played time of an item.
	 */
	private long playedTime = 0;

	/**
	 * Leaves every field at its Java default: zero for numbers and null for strings, except
	 * mAuthor and playedTime.
	 */
	public ProgramItem() {
	}

	/**
	 * The source item must not be null, since every value is read through its getters; metadata is
	 * shared with the source rather than duplicated, because setMetadata stores the reference as
	 * given.
	 */
	public ProgramItem( ProgramItem pi ) {
		this.setProgramId( pi.getProgramId() );
		this.setStationId( pi.getStationId() );
		this.setStartTime( pi.getStartTime() );
		this.setEndTime( pi.getEndTime() );
		this.setDay( pi.getDay() );
		this.setPublishDate( pi.getPublishDate() );
		this.setPublishDateUntil( pi.getPublishDateUntil() );
		this.setViews( pi.getViews() );
		this.setValid( pi.getValid() );

		// These values belong to PlayableItem and are set through its setters.
		this.setId( pi.getId() );
		this.setName( pi.getName() );
		this.setDescription( pi.getDescription() );
		this.setBranding( pi.getBranding() );
		this.setDistributions( pi.getDistributions() );
		this.setStationLogo( pi.getStationLogo() );
		this.setCategoryLogo( pi.getCategoryLogo() );
		this.setProgramImage( pi.getProgramImage() );
		this.setStationSkin( pi.getStationSkin() );
		this.setMetadata( pi.getMetadata() );
		this.setDuration( pi.getDuration() );
		this.setStationAuthor( pi.getStationAuthor() );
		this.setPlayedTime( pi.getPlayedTime() );
	}

	public long getStationId() {
		return this.stationId;
	}

	public void setStationId( long stationId ) {
		this.stationId = stationId;
	}

	public long getPlayedTime() {
		return playedTime;
	}

	public void setPlayedTime( long playedTime ) {
		this.playedTime = playedTime;
	}

	public void setProgramId( long programId ) {
		this.programId = programId;
	}

	public long getProgramId() {
		return this.programId;
	}

	public void setStartTime( String startTime ) {
		this.startTime = startTime;
	}

	public String getStartTime() {
		return this.startTime;
	}

	public void setEndTime( String endTime ) {
		this.endTime = endTime;
	}

	public String getEndTime() {
		return this.endTime;
	}

	public void setDay( int day ) {
		this.day = day;
	}

	public int getDay() {
		return this.day;
	}

	public void setPublishDate( String publishDate ) {
		this.publishDate = publishDate;
	}

	public String getPublishDate() {
		return this.publishDate;
	}

	public void setPublishDateUntil( String publishDateUntil ) {
		this.publishDateUntil = publishDateUntil;
	}

	public String getProgramImage() {
		return this.image;
	}

	public void setProgramImage( String image ) {
		this.image = image;
	}

	public String getPublishDateUntil() {
		return this.publishDateUntil;
	}

	/**
	 * Parses publishDate as "yyyy-MM-dd HH:mm:ss", so "2015-03-01 18:30:00" gives that local date
	 * and time; text that fails to parse is logged and the current time is returned instead.
	 */
	public Date getParsedPublishDate() {
		// A new formatter is built on every call, so no SimpleDateFormat instance is shared
		// between callers.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss" );

		// Fallback result, kept only when parse throws a ParseException.
		Date parsedTimeStamp = new Date();

		try {
			parsedTimeStamp = formatter.parse( this.publishDate );

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return parsedTimeStamp;
	}

	public int getViews() {
		return this.views;
	}

	public void setViews( int views ) {
		this.views = views;
	}

	public String getValid() {
		return this.isValid;
	}

	public void setValid( String isValid ) {
		this.isValid = isValid;
	}

	public Metadata getMetadata() {
		return this.mMetadata;
	}

	public void setMetadata( Metadata metadata ) {
		this.mMetadata = metadata;
	}

	public void setDuration( long dur ) {
		this.mDuration = dur;
	}

	public long getDuration() {
		return this.mDuration;
	}

    public void setStationAuthor( String author ) {
        this.mAuthor = author;
    }

    public String getStationAuthor() {
        return this.mAuthor;
    }

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
	 * a field on one side alone makes later reads pick up the wrong values.
	 */
	protected ProgramItem( Parcel in ) {
		programId = in.readLong();
		stationId = in.readLong();
		startTime = in.readString();
		endTime = in.readString();
		day = in.readInt();
		publishDate = in.readString();
		publishDateUntil = in.readString();
		views = in.readInt();
		image = in.readString();
		isValid = in.readString();
		playedTime = in.readLong();
		// readValue pairs with writeValue, which stores a type tag with the value, so a null
		// metadata survives the round trip.
		mMetadata = (Metadata) in.readValue( Metadata.class.getClassLoader() );
        mAuthor = in.readString();
		mDuration = in.readLong();
		id = in.readLong();
		name = in.readString();
		description = in.readString();
		branding = in.readParcelable( Branding.class.getClassLoader() );
		// Distributions and the skin go through Java serialization, so their classes must stay
		// Serializable.
		distributions = (DistributionMap) in.readSerializable();
		stationLogo = in.readString();
		categoryLogo = in.readString();
		stationSkin = (Skin) in.readSerializable();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * Writes the fields in the order the Parcel constructor reads them back.
	 */
	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		dest.writeLong( programId );
		dest.writeLong( stationId );
		dest.writeString( startTime );
		dest.writeString( endTime );
		dest.writeInt( day );
		dest.writeString( publishDate );
		dest.writeString( publishDateUntil );
		dest.writeInt( views );
		dest.writeString( image );
		dest.writeString( isValid );
		dest.writeLong( playedTime );
		dest.writeValue( mMetadata );
        dest.writeString( mAuthor );
		dest.writeLong( mDuration );
		dest.writeLong( id );
		dest.writeString( name );
		dest.writeString( description );
		dest.writeParcelable( branding, flags );
		dest.writeSerializable( distributions );
		dest.writeString( stationLogo );
		dest.writeString( categoryLogo );
		dest.writeSerializable( stationSkin );
	}

	/**
	 * Used by the framework to rebuild items from a Parcel through the protected constructor.
	 */
	@SuppressWarnings( "unused" )
	public static final Parcelable.Creator<ProgramItem> CREATOR = new Parcelable.Creator<ProgramItem>() {
		@Override
		public ProgramItem createFromParcel( Parcel in ) {
			return new ProgramItem( in );
		}

		@Override
		public ProgramItem[] newArray( int size ) {
			// Returns an array of nulls for the framework to fill.
			return new ProgramItem[ size ];
		}
	};

}

/*
 * Holds the episode details of a program: episode type, season, episode number and subtitle. It is
 * built from a JSON object and passed between Android components as a Parcelable, where the parcel
 * constructor reads the fields back in the same order that writeToParcel writes them.
 */
package com.ixsavel.radio.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Metadata implements Parcelable {

	private String episodeType;
	private int season;
	private int episode;
	private String subtitle;

	/**
	 * Constructs a new object of this class.
	 * 
	 * @param metadata
	 *            The given metadata object.
	 */
	public Metadata( JSONObject metadata ) {
		// Keys are read in order, so a JSONException on one key leaves that field and every later
		// one at its default (null or 0), while earlier fields keep their parsed values.
		try {
			this.episodeType = metadata.getString( "episode_type" );
			this.season = metadata.getInt( "season" );
			// A missing or JSON null episode becomes 0 instead of throwing.
			this.episode = !metadata.isNull( "episode" ) ? metadata.getInt( "episode" ) : 0;
			this.subtitle = metadata.getString( "subtitle" );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getEpisode() {
		return episode;
	}

	public int getSeason() {
		return season;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append( "\n Metadata.class : " );
		sb.append( "type : " ).append( episodeType );
		sb.append( "\n season : " ).append( season );
		sb.append( "\n episode : " ).append( episode );
		sb.append( "\n subtitle : " ).append( subtitle );
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		dest.writeString( episodeType );
		dest.writeInt( season );
		dest.writeInt( episode );
		dest.writeString( subtitle );
	}

	public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
		@Override
		public Metadata createFromParcel( Parcel in ) {
			return new Metadata( in );
		}

		@Override
		public Metadata[] newArray( int size ) {
			return new Metadata[ size ];
		}
	};

	/**
	 * Must read the same types in the same order as writeToParcel, or each following value would
	 * be taken from the wrong slot.
	 */
	protected Metadata( Parcel in ) {
		episodeType = in.readString();
		season = in.readInt();
		episode = in.readInt();
		subtitle = in.readString();
	}

}

/*
 * Holds two logo strings and a slogan, and can be written to and rebuilt from an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, small logo,
 * large logo, then slogan, because Parcel values are read back by position. CREATOR is the factory
 * Android uses to rebuild instances and arrays.
 */
package com.ixsavel.radio.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class Branding implements Parcelable {

	private String smallLogo;
	private String largeLogo;
	private String slogan;

	public Branding(String smallLogo, String largeLogo, String slogan) {
		this.smallLogo = smallLogo;
		this.largeLogo = largeLogo;
		this.slogan = slogan;
	}

	public void setSmallLogo(String smallLogo) {
		this.smallLogo = smallLogo;
	}

	public String getSmallLogo() {
		return smallLogo;
	}

	public void setLargeLogo(String largeLogo) {
		this.largeLogo = largeLogo;
	}

	public String getLargeLogo() {
		return largeLogo;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getSlogan() {
		return slogan;
	}

	@Override
	public String toString() {
		return new StringBuffer("\n Branding.class : ")
				.append("smallLogo : ").append(smallLogo).append(
						"\n largeLogo : ").append(largeLogo).append(
						"\n slogan : ").append(slogan).toString();
	}

	public Branding() {
		super();
	}

	/**
	 * Reads in exactly the order writeToParcel writes; swapping two reads would swap those fields.
	 */
	public Branding(Parcel in) {
		smallLogo = in.readString();
		largeLogo = in.readString();
		slogan = in.readString();
	}

	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(smallLogo);
		out.writeString(largeLogo);
		out.writeString(slogan);
	}

	public static final Creator<Branding> CREATOR = new Creator<Branding>() {

		@Override
		public Branding createFromParcel(Parcel source) {
			return new Branding(source);
		}

		@Override
		public Branding[] newArray(int size) {
			return new Branding[size];
		}

	};

}

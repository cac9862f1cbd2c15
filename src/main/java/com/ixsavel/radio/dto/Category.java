package com.ixsavel.radio.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A programme ("category") of a station; its episodes are {@link ProgramItem}s and its children
 * are sub-programmes.
 */
public class Category implements Parcelable {

    private long id;
    private String title;
    private String slug;
    private String description;
    private long parentId;
    private long stationId;
    private int nbrOfEpisodes;
    private int nbrOfChildren;
    private String programLogo;
    private String stationLogo;
    private String stationName;
    private Branding branding;

    public Category() {
    }

    protected Category(Parcel in) {
        id = in.readLong();
        title = in.readString();
        slug = in.readString();
        description = in.readString();
        parentId = in.readLong();
        stationId = in.readLong();
        nbrOfEpisodes = in.readInt();
        nbrOfChildren = in.readInt();
        programLogo = in.readString();
        stationLogo = in.readString();
        stationName = in.readString();
        branding = in.readParcelable(Branding.class.getClassLoader());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setStationId(long stationId) {
        this.stationId = stationId;
    }

    public int getNbrOfEpisodes() {
        return nbrOfEpisodes;
    }

    public void setNbrOfEpisodes(int nbrOfEpisodes) {
        this.nbrOfEpisodes = nbrOfEpisodes;
    }

    public int getNbrOfChildren() {
        return nbrOfChildren;
    }

    public void setNbrOfChildren(int nbrOfChildren) {
        this.nbrOfChildren = nbrOfChildren;
    }

    public String getProgramLogo() {
        return programLogo;
    }

    public void setProgramLogo(String programLogo) {
        this.programLogo = programLogo;
    }

    public String getStationLogo() {
        return stationLogo;
    }

    public void setStationLogo(String stationLogo) {
        this.stationLogo = stationLogo;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setBranding(Branding branding) {
        this.branding = branding;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(slug);
        dest.writeString(description);
        dest.writeLong(parentId);
        dest.writeLong(stationId);
        dest.writeInt(nbrOfEpisodes);
        dest.writeInt(nbrOfChildren);
        dest.writeString(programLogo);
        dest.writeString(stationLogo);
        dest.writeString(stationName);
        dest.writeParcelable(branding, flags);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}

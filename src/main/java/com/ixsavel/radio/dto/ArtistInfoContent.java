/*
 * Holds biography data for one artist: ids, name, term, genre, location, an excerpt, birth and
 * start dates, and a list of image names. Fields start unset (zero ids, null strings and dates)
 * and are filled through setters. The image list starts empty and addArtistImageName appends to
 * it.
 */
package com.ixsavel.radio.dto;

import java.util.ArrayList;
import java.util.Date;

public class ArtistInfoContent {

    private long id;

    private long headerId;

    private String artistName;

    private String term;

    private String genre;

    private String location;

    private String excerpt;

    private Date birthday;

    private Date started;

    private ArrayList<String> images;

    public ArtistInfoContent(){

        images = new ArrayList<>();

        // Both dates stay null until set, so readers must allow for a missing date.
        birthday = null;
        started = null;
    }

    /**
     * Appends to whatever list is current, which may be a list passed earlier to setImages.
     */
    public void addArtistImageName(String imageName){
        images.add(imageName);
    }

    public void setId(long id){
        this.id = id;
    }

    public void setArtistName(String artistName){
        this.artistName = artistName;
    }

    public void setTerm(String term){
        this.term = term;
    }

    public void setGenre(String genre){
        this.genre = genre;
    }

    public void setLocation(String location){
        this.location = location;
    }

    public void setExcerpt(String excerpt){
        this.excerpt = excerpt;
    }

    public void setBirthday(Date birthday){
        this.birthday = birthday;
    }

    public void setStarted(Date started){
        this.started = started;
    }

    /**
     * Replaces the list itself; passing null makes addArtistImageName throw NullPointerException.
     */
    public void setImages(ArrayList<String> images){
        this.images = images;
    }

    public long getId(){
        return id;
    }

    public String getArtistName(){
        return artistName;
    }

    public String getTerm(){
        return term;
    }

    public String getGenre(){
        return genre;
    }

    public String getLocation(){
        return location;
    }

    public String getExcerpt(){
        return excerpt;
    }

    public Date getBirthday(){
        return birthday;
    }

    public Date getStarted(){
        return started;
    }

    public ArrayList<String> getImages(){
        return images;
    }

    public void setHeaderId(long headerId){
        this.headerId = headerId;
    }

    public long getHeaderId(){
        return headerId;
    }

    @Override
    public String toString(){
        // headerId is left out of this text.
        return "ArtistInfoContent{" +
                "id=" + id +
                ", artistName='" + artistName + '\'' +
                ", term='" + term +'\'' +
                ", genre='" + genre + '\'' +
                ", location='" + location + '\'' +
                ", excerpt='" + excerpt + '\'' +
                ", birthday=" + birthday +
                ", started=" + started +
                ", images=" + images +
                '}';
    }

}

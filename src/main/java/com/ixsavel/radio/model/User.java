package com.ixsavel.radio.model;

/**
 * The listener's profile, entered on the settings screen and kept (as Gson) in the preferences.
 * It targets the ads appended to the stream URL (age, gender and the GPS position of the location).
 */
public class User {
    private int age;
    private String gender = "";
    private String location = "";
    private double lat;
    private double lon;

    public User() {
    }

    public User(int age, String gender, String location, double lat, double lon) {
        this.age = age;
        this.gender = gender;
        this.location = location;
        this.lat = lat;
        this.lon = lon;
    }

    public int getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getLocation() {
        return location;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}

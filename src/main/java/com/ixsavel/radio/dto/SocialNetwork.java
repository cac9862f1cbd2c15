package com.ixsavel.radio.dto;

/**
 * The social networks that timeline posts come from, with the provider code the backend uses.
 */
public enum SocialNetwork {
    TWITTER("TW"),
    FACEBOOK("FB"),
    INSTAGRAM("IG"),
    YOUTUBE("YT");

    private final String type;

    SocialNetwork(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}

package com.ixsavel.radio.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A client registered on the backend: its id identifies this install when voting and liking.
 */
public class Client {
    private String id;
    private String name;

    public Client(JSONObject client) throws JSONException {
        this.id = client.getString("id");
        if (!client.isNull("name"))
            this.name = client.getString("name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

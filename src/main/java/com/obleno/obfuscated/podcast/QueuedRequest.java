/*
 * Holds one URL to send later and the time it was queued; Gson stores them under the keys added
 * and url.
 */
package com.obleno.obfuscated.podcast;

import com.google.gson.annotations.SerializedName;

import java.net.URL;
import java.util.Date;

public class QueuedRequest {
    @SerializedName("added")
    public Date added;
    @SerializedName("url")
    public URL url;

    public QueuedRequest(URL url) {
        this.url = url;
        this.added = new Date();
    }
}

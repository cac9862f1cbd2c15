package com.ixsavel.radio.player;

import java.util.ArrayList;
import java.util.List;

/**
 * The streams the player can switch between (the stations or the episodes of the StreamModel),
 * with the index of the one in focus.
 */
public class StreamList {

    private String name;
    private final List<Stream> streams = new ArrayList<>();
    private int focusStream;

    public void setName(String name) {
        this.name = name;
    }

    public void addStream(Stream stream) {
        streams.add(stream);
    }

    public List<Stream> getStreams() {
        return streams;
    }

    /**
     * @return the stream at that index, or null when there is none
     */
    public Stream getStream(int index) {
        if (index < 0 || index >= streams.size()) {
            return null;
        }
        return streams.get(index);
    }

    public int getFocusStream() {
        return focusStream;
    }

    public void setFocusStream(int focusStream) {
        this.focusStream = focusStream;
    }
}

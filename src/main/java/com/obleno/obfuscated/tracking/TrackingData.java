/*
 * Holds the tracker lists and tag maps that EventTracker reads. Map values must be
 * ArrayList<Tracker>, or its casts fail.
 */
package com.obleno.obfuscated.tracking;

import java.util.ArrayList;
import java.util.HashMap;

public class TrackingData {
    public ArrayList eventList;
    public ArrayList<Tracker> trackers;
    public ArrayList<Tracker> impressionTrackers;
    public ArrayList<Tracker> eTagImpressionTrackers;
    public HashMap<String, Object> eventsByName;
    public HashMap<String, Object> fallbackEventsByName;
}

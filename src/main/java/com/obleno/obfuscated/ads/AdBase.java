/*
 * Mutable data holder with public fields for duration, impression and tracking-event trackers,
 * URLs and named extension values.
 */
package com.obleno.obfuscated.ads;

import com.obleno.obfuscated.tracking.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

public class AdBase {
	public int duration;
	public ArrayList<Tracker> impressions;
	public ArrayList<Tracker> trackingEvents;
	public ArrayList<String> urls;
	public HashMap<String, Object> extensionValues;
}

/*
 * Mutable record for one ad creative, covering identifiers, media and companion data, trackers,
 * link targets, overlays and an interactive event list, all as public fields with no behavior.
 */
package com.obleno.obfuscated.ads;

import com.obleno.obfuscated.creatives.CompanionAd;
import com.obleno.obfuscated.interactive.EventList;
import com.obleno.obfuscated.tracking.Tracker;

import java.util.ArrayList;

public class AdCreative {
	public String adId;
	public ArrayList<Tracker> trackers = new ArrayList();
	public String mediaType;
	public int duration;
	public int selectedIndex;
	public String displayMode;
	public ArrayList extensions = new ArrayList();
	public ArrayList attachments;
	public ArrayList<CompanionAd> companionAds;
	public ArrayList trackingUrls;
	public ArrayList pendingEvents = new ArrayList();
	public MediaAd mediaAd;
	public String label;
	public String title;
	public String linkUrl;
	public String clickUrl;
	public ArrayList overlays = new ArrayList();
	public EventList eventList;

	/**
	 * Sets the defaults: display mode "normal", an empty label and link, and -1 for the selected
	 * index; list fields without an initializer stay null.
	 */
	public AdCreative() {
		this.displayMode = "normal";
		this.label = "";
		this.selectedIndex = -1;
		this.linkUrl = "";
	}
}

package com.ixsavel.radio.dto;

/**
 * STATIONLIST type Defined as a list of valid StationList types for the JSON Station feed
 */
public enum StationListType {
	
	/**
	 * ALL exists only here; PlayerMode has just LIVE and EPISODE.
	 */
	LIVE, EPISODE, ALL;
}

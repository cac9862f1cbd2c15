package com.obleno.sdk.csapi;

import java.util.List;

/**
 * Represents the required paramerters to create a advertisement request
 */
public class AdRequestParameters {
	
	
	/**
	 * Values are compared by their string form; see getEnum.
	 */
	public enum OblenoProtocolType {
	    VAST("VAST"), DAAST("DAAST"),  OBLENO("OBLENO"),UNKNOWN("UnKNOWN");
	    public String value;

	    private OblenoProtocolType(String value) {
	        this.value = value;
	    }

	    @Override
	    public String toString() {
	        return this.value;
	    }

	    /**
	     * Matching ignores case, so "vast" gives VAST and "unknown" gives UNKNOWN. Null, empty or
	     * unmatched input returns null, not UNKNOWN.
	     */
	    public static OblenoProtocolType getEnum(String value) {
	        if (value != null && !value.isEmpty()) {
	            for (OblenoProtocolType protocolType : values()) {
	                if (value.equalsIgnoreCase(protocolType.value)) return protocolType;
	            }
	        }
	        return null;
	    }

	}
	/**
	 * Each constant is one exact version string. "2", "2.0" and "2.0-compliant" are three distinct
	 * entries and do not match each other.
	 */
	public enum ProtocolVersion {
		V40("4.0"),V30("3.0"), V20_COMPLIANT("2.0-compliant"), V20("2.0"), V2("2"), V16("1.6"), V11("1.1"), V10("1.0");
	    public String version;

	    private ProtocolVersion(String version) {
	        this.version = version;
	    }

	    @Override
	    public String toString() {
	        return this.version;
	    }

	    /**
	     * Same rules as getEnum: case-insensitive exact match, and null for null, empty or unknown
	     * input. The default field below stores the string "2.0-compliant", not the enum.
	     */
	    public static ProtocolVersion fromString(String version) {
	        if (version != null && !version.isEmpty()) {
	            for (ProtocolVersion protocolVersion : values()) {
	                if (version.equalsIgnoreCase(protocolVersion.version)) return protocolVersion;
	            }
	        }
	        return null;
	    }
	}
	
	
	/**
	 * The protocol used to fetch the data
	 */

	public OblenoProtocolType oblenoProtocolType = OblenoProtocolType.VAST;
	/**
	 * Request timeout
	 */
	public int timeout = 3000;
	/**
	 * The protocol version used to fethc the data
	 */
	public String protocolVersion = ProtocolVersion.V20_COMPLIANT.version;

	/**
	 * the id of the zone for this query
	 */
	public String zoneId = "";

	/**
	 * the alias name of the zone for this query
	 */
	public String zone_alias = "";
	/**
	 * a csv list of zoneids in case of the ads come from a carousel (multiple companions)
	 */
	public String companionZones = "";
	/**
	 * a csv list of zone aliases in case of the ads come from a carousel (multiple companions)
	 */
	public String companionZonesAlias = "";
	/**
	 * a comma separated list of the tags of the requested resource a string of comma separated categories for the ad:	food,health,etc
	 */
	public String tagsArray = "";
	/**
	 * the referrer url
	 */
	public String referrer = "http://phantomTest";
	/**
	 * the max number of ads for this query
	 */
	public int maxAds = 0;
	/**
	 * querystring format with addtional custom parameters
	 */
	public String additionalCustomParameters = "";
	/**
	 * the duration of stream used mainly for initial zone, in milliseconds
	 */
	public int durationInMilliseconds = 0;
	/**
	 * the profile_id for the initial zone request
	 */
	public String profileId = "";
	
	public int volume = 0;
	
	public String companionType ="";
	
	public String cat_exclude = "";
	
	public String cat_include = "";

	/**
	 * the list of adqueryComponents
	 */
	public List<AdQueryComponent> adQueryComponent;
	
	/**
	 * the useragent
	 */
	public String userAgent = "";
	
	/**
	 * the page url
	 */
	public String pageurl = "";
	
	/**
	 * the ip
	 */
	public String ip = "";
	
	
	/**
	 * 
	 * the region
	 */
	public String region = "";
	
	
	/**
	 * 
	 * the city
	 */
	public String city = "";
	
	/**
	 * the postalCode
	 */
	public String postalCode = "";
	
	/**
	 * the dma
	 */
	public String dma = "";
	
	/**
	 * the areaCode
	 */
	public String areaCode = "";
	
	/**
	 * the continent
	 */
	public String continent = "";
	
	
	/**
	 * the subRegion
	 */
	public String subRegion = "";
	
	
	/**
	 * the country
	 */
	public String country = "";
	
	
	
	/**
	 * the age
	 */
	public String age = "";
	
	
	/**
	 * the gender
	 */
	public String gender = "";
	
	public String protocolAnswer;
	
}

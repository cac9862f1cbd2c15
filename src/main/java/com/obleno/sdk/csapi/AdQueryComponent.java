package com.obleno.sdk.csapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * This class is required  to request a single advereisiment and its free to be instantiated manualy using
 * the constructor, the defaul constructor does not specify any paramenters, for this reason the zoneid or the zonealias 
 * have to be set.
 */ 
public class AdQueryComponent {
  /**
   * Parameterless constructor
   */
  public AdQueryComponent()
  {
	  // Zero and empty mean "unset". build() rejects an instance whose zone id and alias are both
	  // unset, and toString(List) omits unset limits.
	  this.zoneId = 0;
	  this.zone_alias = "";
	  this.maxAds = 0;
	  this.maxDurationInMilliseconds = 0;
  }
  public static final String ZONE_ID = "zoneId";
  public static final String ZONE_ALIAS = "zoneAlias";
  public static final String MAX_ADS = "maxAds";
  public static final String MAX_DURATION = "maxDuration";

  // the id of the zone for this query
  public int zoneId; 
  // the alias name of the zone for this query
  public String zone_alias; 
  // the max number of ads for this query
  public int maxAds; 
  // the max duration, in milliseconds, of the ad for this query
  public int maxDurationInMilliseconds; 
  
  /**
   * 
   * @param list of AddQueryComponents
   * @return string representation of the json array containing the zones to request
   */
  @SuppressWarnings("serial")
  public static String toString(List<AdQueryComponent> list){
  	// Returns null, not "[]", for a null or empty list.
  	if(list == null || list.size() <= 0)
  		return null;
	  List<HashMap<String,Object>> jsonComponents = new ArrayList<HashMap<String,Object>>();
	  
	  for(final AdQueryComponent addQueryCompo : list)
	  {
		  // The anonymous HashMap subclass fills itself in its initializer, which is why "serial"
		  // is suppressed above. Key order inside each entry follows HashMap and is not fixed.
		  jsonComponents.add(new HashMap<String, Object>(){{
			  // A positive zone id wins and the alias is then not sent. Only one of the two zone
			  // keys ever appears per entry.
			  if(addQueryCompo.zoneId > 0)
			  {
				put(ZONE_ID, addQueryCompo.zoneId);
			  }else
				put(ZONE_ALIAS, addQueryCompo.zone_alias);
			  // Zero or negative limits are left out rather than sent. For example, zoneId 5 with
			  // maxAds 2 and no duration gives {"zoneId":5,"maxAds":2}.
			  if(addQueryCompo.maxAds > 0)
				put(MAX_ADS, addQueryCompo.maxAds);
			  if(addQueryCompo.maxDurationInMilliseconds > 0)
				put(MAX_DURATION, addQueryCompo.maxDurationInMilliseconds);
		  }});
	  }

	  return new JSONArray(jsonComponents).toString();
  }
  /**
   * Helper class to create an istance of the AdQueryComponent class. Some parameters of this class are to be set
   * to allow the correct instantiation of the AdQuaryComponent object (zoneid o zonealias). If no one of these 
   * parameters is set, build returns null.
   */
  public static class Builder
  {
	  /**
	   * The builder hands out this same instance from build(), so setters called after build()
	   * still change the returned object.
	   */
	  public AdQueryComponent adQueryComponent;

	  public Builder(){
		  this.adQueryComponent = new AdQueryComponent();
	  }
	  /**
	   * 
	   * @param zoneId the id (in the form of int) of the zone to fetch
	   * @return the instance of the builder
	   */
	  public Builder setZoneid(int zoneId){
		  adQueryComponent.zoneId = zoneId;
		  return this;
	  }
	  /**
	   * 
	   * @param zoneAlias the alias  (in the form of string) of the zone to fetch
	   * @return  the instance of the builder
	   */
	  public Builder setZoneAlias(String zoneAlias){
		  // Pass a non-null alias: build() calls isEmpty() on it whenever the zone id is not
		  // positive.
		  adQueryComponent.zone_alias = zoneAlias;
		  return this;
	  }
	  /**
	   * 
	   * @param maxAds the max number of ads to fetch
	   * @return the instance of the builder
	   */
	  public Builder setMaxAds(int maxAds){
		  adQueryComponent.maxAds = maxAds;
		  return this;
	  }
	  /**
	   * 
	   * @param maxDurationInMilliseconds maxduration, in millisecods, to fetch of a single advertisement
	   * @return the instance of the builder
	   */
	  public Builder setMaxDurationInMilliseconds(int maxDurationInMilliseconds){
		  adQueryComponent.maxDurationInMilliseconds = maxDurationInMilliseconds;
		  return this;
	  }
	  /**
	   * Build the new AdQueryComponent.
	   * @return AdQueryComponent object or null if neither zone_alias nor zoneId has been set.
	   */
	  public AdQueryComponent build(){
		  // Valid means a positive zone id or a non-empty alias. Otherwise the result is null, not
		  // an exception.
		  if(adQueryComponent.zoneId <= 0 && adQueryComponent.zone_alias.isEmpty())
			  return null;
		  return adQueryComponent;
	  }
  }
}

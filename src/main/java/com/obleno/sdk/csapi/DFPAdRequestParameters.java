package com.obleno.sdk.csapi;

import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.net.URLEncoder;
import java.util.Random;

/**
 * @exclude */
public class DFPAdRequestParameters {

    /**
     * Tag used for every log line written by getDecoratedURL.
     */
    public final String TAG = DFPAdRequestParameters.class.getSimpleName();
    /**
     * Not final, so it can be replaced. getDecoratedURL appends "?" directly, so the base must not
     * already carry a query string.
     */
    public String MASTER_TAG_URL = "https://pubads.g.doubleclick.net/gampad/ads";

    public int timeout = 3000;
    // properties
    // CORE properties
    public String correlator = TextUtils2.builderOf("").append(System.currentTimeMillis()).append(new Random().nextInt(100)).toString();
    /**
     * Default already satisfies the required env check.
     */
    public String environment = "vp";    //	 Required. Environment : vp
    public String adUnit;               //	 Required string. The ad units specification value
    /**
     * Inverted into gdfp_req: false (the default) sends 1, true sends 0.
     */
    public boolean isGAMLegacy = false;
    /**
     * Default already satisfies the required output check.
     */
    public String output = "xml_vast2";             //	 Format of the bid response
    //	Ad Response Dimensions
    public String videoAdSlotSize;      //	 Required. The sizes (width x height) appended by commas of the video players.
    public String descriptionURL;       //	 Specifies a descriptor URL for the content in which a video is embedded.
    /**
     * Always sent, as 1 for true or 0 for false.
     */
    public boolean unviewedPositionStart = true;
    // Ad request configuration
    public String adRule;               //	 Sent as ad_rule.
    public String companionSize;        //	 The size of the companion slot.
    public String contentSourceID;      //	 Specifies the content source ID (cmsid).
    // CORE invocation properties, but must be added if needed
    public String videoID;              //	 Specifies the video ID (vid).
    public String language;             //     Optional string. Language setting for this request.
    public String noFallback;           //     Optional. Sent as nofb.
    public String pp;                   //     Optional string. Sent as pp.
    public String publisherProvidedIdentifier;        //     Optional. Publisher provided identifier (ppid).
    /**
     * The only value that is URL-encoded. Every other field is appended as given, so it must
     * already be URL-safe.
     */
    public String customParams;         //     Key-value collection as string, URL-encoded into cust_params
    // Mobile SDK/Player support
    public String resettableDeviceIdentifier;    //      a value that represents the device identifier of the user's device.
    public String deviceType;           //      A value that represents the type of device identifier provided in the rdid field.
    public String limitAdTracking;      //     Limit ad tracking flag (is_lat).
    public String slotSpecificCustomParameters; // Optional. Slot-specific key/value pairs to be added for use in ad targeting
    public String tagsForChildDirected; // Optional. Indicates whether the content is child-directed (tfcd).
    // POD METADATA
    public String pod;
    public String podPosition;
    public String videoPosition;
    public String midrollIndex;
    public String lastPositionInPod;
    public String minAdDuration;
    public String maxAdDuration;
    public String podMinDuration;
    public String podMaxDuration;
    public String maxAdsInPod;
    // scor - Optional parameter.
    // vad_type - Optional parameter. Determines the video ad serve type.
    // excl_cat - Optional parameter. Excluded content categories.
    public String scor;
    public String vad_type;
    public String excl_cat;
    // Anything not parsed to this class but that you want in query string
    public String additionalParameters;
    public String url;

    /**
     * Use this method to build a url for DFP provided parameters
     *
     * @return the ad tag URL, or null if a required parameter is missing.
     */
    public String getDecoratedURL() {
        // Required parameters are checked in the order correlator, env, iu, output, sz. The first
        // missing one is logged and the whole URL is dropped by returning null.
        String decoratedURL = MASTER_TAG_URL + "?";
        // A null or empty correlator is regenerated and stored back in the field, even if a later
        // check returns null. The value is the current millis followed by a random 0 to 99 with no
        // padding. For example, 1234567890123 and 7 give "12345678901237", so its length varies.
        boolean correlatorIsInvalid = this.correlator == null || this.correlator.isEmpty();
        if (correlatorIsInvalid)
            this.correlator = TextUtils2.builderOf("").append(System.currentTimeMillis()).append(new Random().nextInt(100)).toString();
        decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "correlator=").append(this.correlator).toString();
        if (this.environment == null || this.environment.isEmpty()) {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, TAG, "Environment can't be null or empty");
            return null;
        }
        decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&env=").append(this.environment).toString();
        if (this.adUnit == null || this.adUnit.isEmpty()) {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, TAG, "AdUnit can't be null or empty");
            return null;
        }
        decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&iu=").append(this.adUnit).toString();
        if (this.output == null || this.output.isEmpty()) {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, TAG, "Output can't be null or empty");
            return null;
        }
        decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&output=").append(this.output).toString();
        // adUnit and videoAdSlotSize have no defaults, so they must be set before calling this, or
        // the result is null.
        if (this.videoAdSlotSize == null || this.videoAdSlotSize.isEmpty()) {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, TAG, "Size can't be null or empty");
            return null;
        }
        decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&sz=").append(this.videoAdSlotSize).toString();

        // Optional parameters are added only when non-null and non-empty. Their order here fixes
        // their order in the query string.
        if (this.descriptionURL != null && !this.descriptionURL.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&description_url=").append(this.descriptionURL).toString();

        // unviewed_position_start and gdfp_req are always present, unlike the optional fields.
        decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&unviewed_position_start=").append(this.unviewedPositionStart ? "1" : "0").toString();
        decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&gdfp_req=").append(this.isGAMLegacy ? "0" : "1").toString();

        if (this.url != null && !this.url.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&url=").append(this.url).toString();
        if (this.adRule != null && !this.adRule.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&ad_rule=").append(this.adRule).toString();
        if (this.companionSize != null && !this.companionSize.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&ciu_szs=").append(this.companionSize).toString();
        if (this.contentSourceID != null && !this.contentSourceID.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&cmsid=").append(this.contentSourceID).toString();
        if (this.videoID != null && !this.videoID.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&vid=").append(this.videoID).toString();
        if (this.language != null && !this.language.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&hl=").append(this.language).toString();
        if (this.noFallback != null && !this.noFallback.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&nofb=").append(this.noFallback).toString();

        if (this.pp != null && !this.pp.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&pp=").append(this.pp).toString();
        if (this.publisherProvidedIdentifier != null && !this.publisherProvidedIdentifier.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&ppid=").append(this.publisherProvidedIdentifier).toString();
        if (this.customParams != null && !this.customParams.isEmpty()) {
            try {
                // If encoding throws, cust_params is omitted and the URL is still returned without
                // it.
                decoratedURL = decoratedURL + "&cust_params=" + URLEncoder.encode(this.customParams, "UTF-8");
            } catch (Exception e) {

            }
        }
        if (this.resettableDeviceIdentifier != null && !this.resettableDeviceIdentifier.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&rdid=").append(this.resettableDeviceIdentifier).toString();
        if (this.deviceType != null && !this.deviceType.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&idtype=").append(this.deviceType).toString();
        if (this.limitAdTracking != null && !this.limitAdTracking.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&is_lat=").append(this.limitAdTracking).toString();
        if (this.slotSpecificCustomParameters != null && !this.slotSpecificCustomParameters.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&scp=").append(this.slotSpecificCustomParameters).toString();
        if (this.tagsForChildDirected != null && !this.tagsForChildDirected.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&tfcd=").append(this.tagsForChildDirected).toString();

        if (this.pod != null && !this.pod.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&pod=").append(this.pod).toString();
        if (this.podPosition != null && !this.podPosition.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&ppos=").append(this.podPosition).toString();
        if (this.videoPosition != null && !this.videoPosition.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&vpos=").append(this.videoPosition).toString();
        if (this.midrollIndex != null && !this.midrollIndex.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&mridx=").append(this.midrollIndex).toString();
        if (this.lastPositionInPod != null && !this.lastPositionInPod.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&lip=").append(this.lastPositionInPod).toString();
        if (this.minAdDuration != null && !this.minAdDuration.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&min_ad_duration=").append(this.minAdDuration).toString();
        if (this.maxAdDuration != null && !this.maxAdDuration.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&max_ad_duration=").append(this.maxAdDuration).toString();
        if (this.podMinDuration != null && !this.podMinDuration.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&pmnd=").append(this.podMinDuration).toString();
        if (this.podMaxDuration != null && !this.podMaxDuration.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&pmxd=").append(this.podMaxDuration).toString();
        if (this.maxAdsInPod != null && !this.maxAdsInPod.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&pmad=").append(this.maxAdsInPod).toString();

        if (this.scor != null && !this.scor.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&scor=").append(this.scor).toString();
        if (this.vad_type != null && !this.vad_type.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&vad_type=").append(this.vad_type).toString();
        if (this.excl_cat != null && !this.excl_cat.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&excl_cat=").append(this.excl_cat).toString();
        // Appended last after a single "&", unencoded. Give it as "k1=v1&k2=v2" with no leading
        // "&" or "?".
        if (this.additionalParameters != null && !this.additionalParameters.isEmpty())
            decoratedURL = TextUtils2.concatToBuilder(decoratedURL, "&").append(this.additionalParameters).toString();
        return decoratedURL;
    }
}

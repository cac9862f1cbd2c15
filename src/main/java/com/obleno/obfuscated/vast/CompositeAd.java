/*
 * Groups parsed ads, either several sibling Ads or the ad fetched behind a wrapper URL, and
 * produces one flat list of AdCreative. load either fetches wrapperUrl, or starts the fetches of
 * its composite children and then calls onCompleted. onCompleted marks this node complete only
 * once no composite child is pending, then notifies parentListener, so completion climbs the tree.
 * buildAds builds each child's creatives once, caches them in mergedAds, and merges in the
 * template's trackers, impressions, media parameters and renditions when a template is set.
 */
package com.obleno.obfuscated.vast;

import com.obleno.obfuscated.ads.AdBase;
import com.obleno.obfuscated.ads.AdCreative;
import com.obleno.obfuscated.ads.AdExtension;
import com.obleno.obfuscated.fetch.AdFetcher;
import com.obleno.obfuscated.request.AdRequest;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.tracking.Tracker;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.AdData;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CompositeAd extends AdParser implements AdListener2 {
    /**
     * Wrapper-level ad whose data is merged into every child creative; when it is null, child
     * creatives are passed through unchanged.
     */
    public AdElement template;
    public String wrapperUrl;
    /**
     * When this is set, load fetches wrapperUrl and onCompleted adds the fetched adResponse as a
     * child.
     */
    public AdFetcher adRequest;

    public ArrayList<AdParser> children = new ArrayList();
    /**
     * Cache filled on the first buildAds call; later calls return the same list without rebuilding
     * it.
     */
    public ArrayList<AdCreative> mergedAds;
    public AdListener2 parentListener;

    public CompositeAd() {
        super();
        this.adId = "composite";
    }

    /**
     * Null is ignored, so a null adResponse or a null parse result adds no child.
     */
    public void addChild(AdParser child) {
        if (child != null) {
            this.children.add(child);
        }
    }

    public void load(AdData.AdDeliveryType adDeliveryType) {
        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.c", "AdInfoComposite load");
        // The wrapper branch returns right after starting the fetch and does not call onCompleted
        // itself.
        if (this.adRequest != null) {
            Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.c", TextUtils2.newBuilder("have adRequest wrapperUrl=").append(this.wrapperUrl).toString());
            this.adRequest.fetch(this.wrapperUrl, adDeliveryType);
            return;
        }
        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.c", "before multiple");
        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.c", TextUtils2.newBuilder("multiple children length=").append(this.children.size()).toString());
        // Non-composite children are already parsed and need no fetch. Each composite child gets
        // this object as its listener before its fetch starts, so its completion reports back
        // here. Its adRequest must be non-null.
        for (int i = 0; i < this.children.size(); i++) {
            if (this.children.get(i) instanceof CompositeAd) {
                Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.c", "AdInfoComposite");
                CompositeAd compAdInfo = (CompositeAd) this.children.get(i);
                compAdInfo.parentListener = this;
                compAdInfo.adRequest.fetch(compAdInfo.wrapperUrl, adDeliveryType);
            }
        }
        // If any composite child is still pending, this call returns early, and a later child
        // callback finishes the group.
        onCompleted();
    }

    @Override
    public void onCompleted() {
        Logger.log(LoggingBehavior.INFORMATIONAL, "c", "adRequestCompleted");
        // Without an adRequest this node is a group of sibling ads, not a wrapper.
        if (this.adRequest == null) {
            Logger.log(LoggingBehavior.INFORMATIONAL, "c", "adrequest null");
            // Wait until every composite child has completed.
            boolean hasPendingChild = false;
            for (int i = 0; i < this.children.size(); i++) {
                if (this.children.get(i) instanceof CompositeAd && !((CompositeAd) this.children.get(i)).completed) {
                    hasPendingChild = true;
                    break;
                }
            }
            if (hasPendingChild) {
                return;
            }
            // Marks the group complete and notifies the parent; parentListener must be set on this
            // path.
            this.completed = true;
            this.parentListener.onCompleted();
            return;
        }
        Logger.log(LoggingBehavior.INFORMATIONAL, "c", "adRequest exists");
        // The fetched response is added before completed is set, so buildAds sees it as a child
        // once the parent is told.
        addChild(this.adRequest.adResponse);
        this.completed = true;
        if (this.parentListener != null) {
            this.parentListener.onCompleted();
        }
    }

    @Override
    public void onError(String errorMessage) {
        // Errors are only forwarded upward; completed is left unchanged.
        if (this.parentListener != null) {
            this.parentListener.onError(errorMessage);
        }
    }

    @Override
    public ArrayList<AdCreative> buildAds(AdRequest request) {
        if (this.mergedAds == null) {
            this.mergedAds = new ArrayList();
            Iterator it = this.children.iterator();
            while (it.hasNext()) {
                Iterator it2 = ((AdParser) it.next()).buildAds(request).iterator();
                while (it2.hasNext()) {
                    AdCreative adInfo = (AdCreative) it2.next();
                    if (this.template != null) {
                        ArrayList arrayList = this.mergedAds;
                        AdCreative mergedAd = new AdCreative();
                        // Template trackers and external impressions are merged with the child's
                        // lists through InteractiveAdsUtils.mergeLists.
                        mergedAd.trackers = InteractiveAdsUtils.mergeLists(this.template.getTrackingEvents(), adInfo.trackers);
                        mergedAd.extensions = InteractiveAdsUtils.mergeLists(this.template.getExternalImpressions(), adInfo.extensions);
                        ArrayList<String> tmpList = new ArrayList();
                        // The template's AdSystem is wrapped in a one-element list and merged with
                        // the child's pendingEvents.
                        tmpList.add(this.template.getAdSystem());
                        mergedAd.pendingEvents = InteractiveAdsUtils.mergeLists(adInfo.pendingEvents, tmpList);
                        if (this.template.getExtensions() != null) {
                            // Appends the string form of the template's Extension node list to the
                            // child's mediaType.
                            mergedAd.mediaType = adInfo.mediaType + this.template.getExtensions().toString();
                        } else {
                            mergedAd.mediaType = adInfo.mediaType;
                        }
                        if (this.template.getLinearAds() != null) {
                            // Each template linear tracker is mutated. Its counter rises by 1 when
                            // the child's displayMode is "empty" or it has no attachments.
                            // Otherwise it rises by the counter of the child's first attachment;
                            // for example, a first attachment with counter 3 adds 3 to every
                            // template tracker.
                            for (int i = 0; i < this.template.getLinearAds().size(); i++) {
                                if (adInfo.displayMode.equalsIgnoreCase("empty") || adInfo.attachments.size() <= 0) {
                                    ((Tracker) this.template.getLinearAds().get(i)).counter++;
                                } else {
                                    ((Tracker) this.template.getLinearAds().get(i)).counter += ((Tracker) adInfo.attachments.get(0)).counter;
                                }
                            }
                            // A new list holds the child's attachments followed by the template's
                            // linear trackers.
                            mergedAd.attachments = new ArrayList(adInfo.attachments);
                            mergedAd.attachments.addAll(this.template.getLinearAds());
                        } else {
                            mergedAd.attachments = adInfo.attachments;
                        }
                        AdBase parentMedia = this.template.buildAdParameters(request);
                        AdBase childMedia = adInfo.mediaAd;
                        // The child's media ad is changed in place: the parent's urls,
                        // trackingEvents and impressions are appended, and extensionValues is
                        // replaced by the merged map. This runs only when both media objects
                        // exist.
                        if (!(childMedia == null || parentMedia == null)) {
                            childMedia.urls.addAll(parentMedia.urls);
                            adInfo.mediaAd.trackingEvents.addAll(parentMedia.trackingEvents);
                            adInfo.mediaAd.impressions.addAll(parentMedia.impressions);
                            adInfo.mediaAd.extensionValues = mergeMaps(parentMedia.extensionValues, adInfo.mediaAd.extensionValues);
                        }
                        ArrayList<AdExtension> renditions = this.template.buildRenditions(request);
                        if (renditions != null) {
                            Iterator it3 = renditions.iterator();
                            while (it3.hasNext()) {
                                AdExtension rendition = (AdExtension) it3.next();
                                // A rendition without ad parameters contributes only its tracking
                                // values, merged into each existing tracking creative of the
                                // child. A rendition with ad parameters is itself appended to the
                                // child's trackingUrls, and that list is created if needed.
                                if (rendition.companionUrl == null) {
                                    if (adInfo.trackingUrls != null) {
                                        Iterator it4 = adInfo.trackingUrls.iterator();
                                        while (it4.hasNext()) {
                                            InteractiveCreative rec = (InteractiveCreative) it4.next();
                                            rec.trackingEvents = mergeMaps(rendition.extensionValues, rec.getTrackingEvents());
                                        }
                                    }
                                } else {
                                    if (adInfo.trackingUrls == null) {
                                        adInfo.trackingUrls = new ArrayList();
                                    }
                                    adInfo.trackingUrls.add(rendition);
                                }
                            }
                        }
                        mergedAd.mediaAd = adInfo.mediaAd;
                        mergedAd.trackingUrls = adInfo.trackingUrls;
                        mergedAd.linkUrl = adInfo.linkUrl;
                        // The child's duration wins when it is positive; otherwise the template's
                        // value is used, which is -1 from the base AdElement.
                        if (adInfo.duration > 0) {
                            mergedAd.duration = adInfo.duration;
                        } else {
                            mergedAd.duration = this.template.getMaxNonLinearDuration();
                        }
                        mergedAd.displayMode = adInfo.displayMode;
                        mergedAd.overlays = adInfo.overlays;
                        mergedAd.companionAds = adInfo.companionAds;
                        mergedAd.adId = adInfo.adId;
                        mergedAd.clickUrl = adInfo.clickUrl;
                        mergedAd.title = adInfo.title;
                        mergedAd.label = adInfo.label;
                        mergedAd.selectedIndex = adInfo.selectedIndex;
                        mergedAd.eventList = adInfo.eventList;
                        // arrayList refers to mergedAds.
                        arrayList.add(mergedAd);
                    } else {
                        this.mergedAds.add(adInfo);
                    }
                }
            }
        }
        return this.mergedAds;
    }

    // Combines the lists of a and b with the same key into new lists; keys only in b are copied over.
    public final HashMap<String, Object> mergeMaps(HashMap<String, Object> a, HashMap<String, Object> b) {
        // Only keys present in both maps get a new list, with a's items first; other keys reuse
        // the original list objects. Every value must be an ArrayList. Example: a = {click:[x]}
        // and b = {click:[y], view:[z]} give {click:[x,y], view:[z]}.
        HashMap<String, Object> result = new HashMap();
        for (Map.Entry<String, Object> entry : a.entrySet()) {
            if (b.get(entry.getKey()) != null) {
                ArrayList merged = new ArrayList((ArrayList) entry.getValue());
                merged.addAll((ArrayList) b.get(entry.getKey()));
                result.put((String) entry.getKey(), merged);
            } else {
                result.put((String) entry.getKey(), a.get(entry.getKey()));
            }
        }
        for (Map.Entry<String, Object> entry2 : b.entrySet()) {
            if (result.get(entry2.getKey()) == null) {
                result.put((String) entry2.getKey(), b.get(entry2.getKey()));
            }
        }
        return result;
    }
}

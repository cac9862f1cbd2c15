/*
 * Turns a click on the companion view into a click-through. The first non-empty
 * CompanionClickThrough text in the ad's XML element has its line breaks removed and is passed to
 * openClickThrough with the stored view; the clicked View argument is ignored.
 */
package com.obleno.obfuscated.companion;

import android.view.View;

import com.obleno.obfuscated.creatives.CompanionAd;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.interactive3.XmlUtils;
import com.obleno.sdk.companionView.OblenoCompanionView;

public class ClickTask implements View.OnClickListener {
    public final OblenoCompanionView view;
    public final CompanionAd ad;

    public ClickTask(OblenoCompanionView view, CompanionAd ad) {
        this.view = view;
        this.ad = ad;
    }

    @Override
    public void onClick(View view) {
        OblenoCompanionView.openClickThrough(this.view, InteractiveAdsUtils.stripLineBreaks(XmlUtils.getFirstNonEmptyText(this.ad.adElement, "CompanionClickThrough")));
    }
}

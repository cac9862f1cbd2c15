package com.obleno.obfuscated.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obleno.obfuscated.interaction.BaseDetector;
import com.obleno.obfuscated.interactive.FinishedAction;

/**
 * Action "downloadPassFile": hands the pass of the param "url" to the wallet app that opens .pkpass files
 * (the app that InteractiveAdsController.addRequestParams looks for).
 */
public class PassbookAction extends BaseDetector {
    public PassbookAction(FinishedAction action) {
        super(action);
    }

    @Override
    public void start(Context context) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(getParam("url")), "application/vnd.apple.pkpass");
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        finish();
    }
}

package com.obleno.obfuscated.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obleno.obfuscated.interaction.BaseDetector;
import com.obleno.obfuscated.interactive.FinishedAction;

/**
 * Action "browse": opens the page of the param "url" in the browser.
 */
public class BrowserAction extends BaseDetector {
    public BrowserAction(FinishedAction action) {
        super(action);
    }

    @Override
    public void start(Context context) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getParam("url")));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        finish();
    }
}

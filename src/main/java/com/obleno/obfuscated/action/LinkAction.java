package com.obleno.obfuscated.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obleno.obfuscated.interaction.BaseDetector;
import com.obleno.obfuscated.interactive.FinishedAction;

/**
 * Action "navigate": opens the link of the param "url" in the app that handles it (a deep link, a map, …).
 */
public class LinkAction extends BaseDetector {
    public LinkAction(FinishedAction action) {
        super(action);
    }

    @Override
    public void start(Context context) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getParam("url")));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        finish();
    }
}

package com.obleno.obfuscated.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obleno.obfuscated.interaction.BaseDetector;
import com.obleno.obfuscated.interactive.FinishedAction;

/**
 * Action "sendEmail": opens the mail app with a message to the param "email", with "subject" and "body" filled in.
 */
public class TextAction extends BaseDetector {
    public TextAction(FinishedAction action) {
        super(action);
    }

    @Override
    public void start(Context context) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getParam("email"), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getParam("subject"));
        intent.putExtra(Intent.EXTRA_TEXT, getParam("body"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        finish();
    }
}

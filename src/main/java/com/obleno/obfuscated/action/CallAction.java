package com.obleno.obfuscated.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obleno.obfuscated.interaction.BaseDetector;
import com.obleno.obfuscated.interactive.FinishedAction;

/**
 * Action "call": opens the dialer with the number of the param "phoneNumber".
 */
public class CallAction extends BaseDetector {
    public CallAction(FinishedAction action) {
        super(action);
    }

    @Override
    public void start(Context context) throws Exception {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", getParam("phoneNumber"), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        finish();
    }
}

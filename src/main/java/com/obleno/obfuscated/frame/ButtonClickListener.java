package com.obleno.obfuscated.frame;

import android.view.View;

public class ButtonClickListener implements View.OnClickListener {
    public final String action;
    public final String actionText;
    public final InAppNotificationDialog dialog;

    public ButtonClickListener(InAppNotificationDialog inAppNotificationDialog, String index) {
        this.dialog = inAppNotificationDialog;
        this.action = index;
        this.actionText = index;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.dialog.listener.onEvent(null, this.actionText);
    }
}

package com.obleno.obfuscated.frame;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.obleno.obfuscated.interactive4.InteractiveAdController;
import com.obleno.sdk.companionView.OblenoCompanionListener;
import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

public class CompanionDisplayListener extends OblenoCompanionListener {
    public final InAppNotificationDialog dialog;

    public CompanionDisplayListener(InAppNotificationDialog inAppNotificationDialog) {
        this.dialog = inAppNotificationDialog;
    }

    @Override // com.obleno.sdk.companionView.OblenoCompanionListener
    public void onCompanionViewDidDisplayAd(OblenoCompanionView oblenoCompanionView) {
        this.dialog.companionView.registerView();
        try {
            View childAt = ((ViewGroup) this.dialog.getWindow().getDecorView()).getChildAt(0);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(420L);
            childAt.startAnimation(alphaAnimation);
            InAppNotificationDialog.showNow(this.dialog);
            this.dialog.listener.onEventWithConfig(null, "displayed", null);
        } catch (Throwable th) {
            Logger.log(LoggingBehavior.ERRORS, InteractiveAdController.class.getSimpleName(), "Could not show dialog with reason: " + th.toString());
        }
    }
}

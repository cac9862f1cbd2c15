package com.obleno.obfuscated.frame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obleno.obfuscated.addata.AdBreak;
import com.obleno.obfuscated.creatives.CompanionAd;
import com.obleno.obfuscated.detection.DetectionListener;
import com.obleno.obfuscated.interactive.EventAction;
import com.obleno.obfuscated.interactive2.InteractiveAdsController;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.sdk.OblenoPlaybackSessionConfiguration;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.player.OblenoSimpleMediaPlayer;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InAppNotificationDialog extends Dialog {
    public JSONArray buttonsArray;
    public OblenoSimpleMediaPlayer player;
    public CompanionAdView companionView;
    public TextView titleView;
    public int dialogSize = 0;
    public int margin = 20;
    public Handler handler = new Handler(Looper.getMainLooper());
    public long startPosition = 0;
    public boolean fadingOut = false;
    public Map<Button, ButtonCountdown> countdowns = new HashMap();
    public DetectionListener listener;
    public ViewGroup rootLayout;
    public TextView textView;
    public long dismissOffset;

    public class ButtonCountdown {
        public String color;
        public long skipOffset;
        public String text;

        public ButtonCountdown() {
        }
    }

    public InAppNotificationDialog(final Context context, EventAction eventAction, DetectionListener detectionListener) {
        super(context);
        Map<String, String> map;
        JSONObject titleJson;
        this.listener = detectionListener;
        int[] screenSize = InteractiveAdsUtils.getScreenSize((Activity) context);
        int width = screenSize[0];
        int shortSide = screenSize[1];
        if (width < shortSide) {
            shortSide = width;
        }
        this.dialogSize = shortSide - InteractiveAdsUtils.dpToPx(this.margin * 2, getContext());
        int density = Math.round(getContext().getResources().getDisplayMetrics().density);
        if (this.dialogSize / density > 400) {
            this.dialogSize = InteractiveAdsUtils.dpToPx(400, getContext());
        }
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        this.rootLayout = frameLayout;
        map = eventAction.method.params;
        TextView titleText = new TextView(getContext());
        String textKey = "text";
        titleJson = null;
        try {
            titleJson = new JSONObject(map.get("title"));
            titleText.setText(titleJson.getString(textKey));
        } catch (Exception ignored) {
            titleText.setVisibility(View.GONE);
        }
        try {
            titleText.setTextColor(Color.parseColor(titleJson.getString("color")));
        } catch (Exception ignored) {
            titleText.setTextColor(Color.WHITE);
        }
        titleText.setPadding(InteractiveAdsUtils.dpToPx(4, getContext()), InteractiveAdsUtils.dpToPx(4, getContext()), InteractiveAdsUtils.dpToPx(4, getContext()), InteractiveAdsUtils.dpToPx(2, getContext()));
        try {
            titleText.setGravity(parseGravity(titleJson.getString("alignment")));
        } catch (Exception ignored) {
            titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        }
        float titleSize = 0.0f;
        float buttonWeight = 0.15f;
        try {
            titleSize = Float.valueOf(titleJson.getString("size")).floatValue();
        } catch (Exception ignored) {
        }
        if (titleSize > 0.0f) {
            titleText.setTextSize(titleSize);
        } else {
            int size = this.dialogSize;
            if (size > 0) {
                titleText.setTextSize(size / 42);
            } else {
                titleText.setTextSize(18.0f);
            }
        }
        titleText.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 0.15f));
        this.titleView = titleText;
        FrameLayout mediaFrame = new FrameLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 0, 0.7f);
        layoutParams.gravity = 17;
        layoutParams.setMargins(InteractiveAdsUtils.dpToPx(10, getContext()), this.titleView.getVisibility() == 8 ? InteractiveAdsUtils.dpToPx(20, getContext()) : InteractiveAdsUtils.dpToPx(10, getContext()), InteractiveAdsUtils.dpToPx(10, getContext()), this.titleView.getVisibility() == 8 ? InteractiveAdsUtils.dpToPx(20, getContext()) : InteractiveAdsUtils.dpToPx(10, getContext()));
        mediaFrame.setLayoutParams(layoutParams);
        this.companionView = new CompanionAdView(getContext());
        JSONObject mediaJson = null;
        try {
            mediaJson = new JSONObject(map.get("media"));
            String type = mediaJson.getString("type");
            CompanionAd.ResourceType resourceType = CompanionAd.ResourceType.fromMimeType(type);
            String url = mediaJson.getString("URL");
            new URL(url);
            this.companionView.loadCompanion(url, resourceType, type);
        } catch (Exception ignored) {
            this.companionView.showFallback();
        }
        FrameLayout.LayoutParams mediaParams = null;
        try {
            String[] split = mediaJson.getString("size").split("x");
            mediaParams = new FrameLayout.LayoutParams(InteractiveAdsUtils.dpToPx(Integer.parseInt(split[0].trim()), getContext()), InteractiveAdsUtils.dpToPx(Integer.parseInt(split[1].trim()), getContext()));
        } catch (Exception ignored) {
        }
        if (mediaParams == null) {
            mediaParams = new FrameLayout.LayoutParams(-1, -1);
        }
        mediaParams.gravity = 17;
        this.companionView.setLayoutParams(mediaParams);
        this.companionView.setCompanionListener(new CompanionDisplayListener(this));
        mediaFrame.addView(this.companionView);
        LinearLayout buttonBar = new LinearLayout(getContext());
        if (this.titleView.getVisibility() == 8) {
            buttonWeight = 0.12f;
        }
        buttonBar.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, buttonWeight));
        try {
            JSONArray buttons = map != null && map.get("buttons") != null ? new JSONArray(map.get("buttons")) : null;
            if (buttons != null && buttons.length() > 0) {
                addButtons(map, buttonBar, buttons);
            } else {
                addDefaultButtons(map, buttonBar);
            }
        } catch (Throwable ignored) {
        }
        View divider = createDivider(map, 0);
        TextView bodyText = null;
        if (map.containsKey("text")) {
            try {
                bodyText = new TextView(getContext());
                JSONObject textJson = new JSONObject(map.get("text"));
                bodyText.setText(textJson.getString("content"));
                bodyText.setTextColor(Color.parseColor(textJson.getString("color")));
                bodyText.setGravity(parseGravity(textJson.getString("alignment")));
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, 0, 0.2f);
                textParams.setMargins(InteractiveAdsUtils.dpToPx(10, getContext()), InteractiveAdsUtils.dpToPx(0, getContext()), InteractiveAdsUtils.dpToPx(10, getContext()), InteractiveAdsUtils.dpToPx(10, getContext()));
                bodyText.setLayoutParams(textParams);
                float floatValue = Float.valueOf(textJson.getString("size")).floatValue();
                if (floatValue > 0.0f) {
                    bodyText.setTextSize(floatValue);
                } else {
                    int size = this.dialogSize;
                    if (size > 0) {
                        bodyText.setTextSize(size / 77);
                    } else {
                        bodyText.setTextSize(8.0f);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        this.textView = bodyText;
        LinearLayout content = new LinearLayout(getContext());
        content.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(this.titleView);
        content.addView(mediaFrame);
        if (this.textView != null) {
            content.addView(this.textView);
            this.rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override // android.view.View.OnLayoutChangeListener
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (InAppNotificationDialog.this.textView != null) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(InAppNotificationDialog.this.companionView.getWidth(), 0, 0.2f);
                        params.gravity = 17;
                        params.setMargins(InteractiveAdsUtils.dpToPx(10, InAppNotificationDialog.this.getContext()), InteractiveAdsUtils.dpToPx(0, InAppNotificationDialog.this.getContext()), InteractiveAdsUtils.dpToPx(10, InAppNotificationDialog.this.getContext()), InteractiveAdsUtils.dpToPx(10, InAppNotificationDialog.this.getContext()));
                        InAppNotificationDialog.this.textView.setLayoutParams(params);
                    }
                }
            });
        }
        content.addView(divider);
        content.addView(buttonBar);
        float cornerRadius = 4.0f;
        JSONObject layoutJson = null;
        try {
            layoutJson = new JSONObject(map.get("layout"));
            cornerRadius = Float.parseFloat(layoutJson.getString("roundCorners"));
        } catch (Exception ignored) {
        }
        RoundedFrameLayout roundedFrameLayout = new RoundedFrameLayout(getContext(), cornerRadius);
        int size = this.dialogSize;
        if (size > 0) {
            roundedFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(size, size, 17));
        } else {
            roundedFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(InteractiveAdsUtils.dpToPx(300, getContext()), InteractiveAdsUtils.dpToPx(300, getContext()), 17));
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        try {
            gradientDrawable.setColor(Color.parseColor(layoutJson.getString("backgroundColor")));
        } catch (Exception ignored) {
            gradientDrawable.setColor(Color.parseColor("#407d9c"));
        }
        try {
            gradientDrawable.setStroke(Integer.parseInt(layoutJson.getString("borderWidth")) * 3, Color.parseColor(layoutJson.getString("borderColor")));
        } catch (Exception ignored) {
        }
        gradientDrawable.setCornerRadius(cornerRadius * 3.0f);
        roundedFrameLayout.setBackgroundDrawable(gradientDrawable);
        roundedFrameLayout.addView(content);
        FrameLayout backdrop = new FrameLayout(getContext());
        backdrop.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        try {
            JSONObject backdropJson = new JSONObject(map.get("layout"));
            backdrop.setBackgroundDrawable(new ColorDrawable(Color.parseColor(backdropJson.getString("backdropColor"))));
        } catch (Exception ignored) {
            backdrop.setBackgroundDrawable(new ColorDrawable(-16777216));
            backdrop.setAlpha(0.5f);
        }
        this.rootLayout.addView(backdrop);
        this.rootLayout.addView(roundedFrameLayout);
        requestWindowFeature(1);
        setContentView(this.rootLayout);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(-1, -1);
        getWindow().clearFlags(2);
    }

    public static void dismissNow(InAppNotificationDialog dialog) {
        dialog.superDismiss();
    }

    // Calls Dialog.show() directly; the show() override of this class does nothing.
    public static void showNow(InAppNotificationDialog dialog) {
        dialog.superShow();
    }

    @Override // android.app.Dialog, android.content.DialogInterface
    public void dismiss() {
        if ((this.dismissOffset - getPlaybackPosition()) / 1000 <= 0) {
            this.listener.onEventWithConfig(null, "dismissed", null);
            fadeOut();
        }
    }

    public final View createDivider(Map<String, String> map, int i) {
        View view = new View(getContext());
        if (i == 0) {
            view.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
        } else {
            view.setLayoutParams(new LinearLayout.LayoutParams(1, -1));
        }
        try {
            view.setBackgroundDrawable(new ColorDrawable(Color.parseColor(new JSONObject(map.get("layout")).getString("borderColor"))));
        } catch (Exception ignored) {
            view.setBackgroundColor(Color.WHITE);
            view.setAlpha(0.3f);
        }
        return view;
    }

    // Maps an alignment keyword to a Gravity value, centered by default.
    public final int parseGravity(String str) {
        switch (str) {
            case "bottom":
                return 80;
            case "center":
                return 17;
            case "top":
                return 48;
            case "left":
                return 8388611;
            case "right":
                return 8388613;
            default:
                return 17;
        }
    }

    public final long getPlaybackPosition() {
        OblenoSimpleMediaPlayer oblenoSimpleMediaPlayer = this.player;
        if (oblenoSimpleMediaPlayer != null) {
            return oblenoSimpleMediaPlayer.getCurrentPosition() - this.startPosition;
        }
        return 0L;
    }

    public final void addDefaultButtons(Map<String, String> map, LinearLayout linearLayout) throws Exception {
        AdBreak adData = ((InteractiveAdsController) OblenoSDK.getInteractiveAdsManager()).getAdData();
        CompanionAd companionAd = null;
        if (adData != null) {
            companionAd = adData.getCompanionAd();
        }
        String companionClickThrough = companionAd != null ? companionAd.getCompanionClickThrough() : null;
        try {
            JSONArray buttons = new JSONArray();
            JSONObject dismissButton = new JSONObject();
            dismissButton.put("text", "Dismiss");
            dismissButton.put("actionType", new DismissActionJson(this));
            buttons.put(dismissButton);
            if (companionClickThrough != null) {
                JSONObject openLinkButton = new JSONObject();
                openLinkButton.put("text", "Open link");
                openLinkButton.put("actionType", new OpenLinkActionJson(this, companionClickThrough));
                buttons.put(openLinkButton);
            }
            this.buttonsArray = buttons;
        } catch (Exception ignored) {
        }
        addButtons(map, linearLayout, this.buttonsArray);
    }

    public final void addButtons(final Map<String, String> map, LinearLayout linearLayout, JSONArray buttons) throws Exception {
        String skipOffsetKey = "skipOffsetInMillis";
        String actionTypeKey = "actionType";
        OblenoPlaybackSessionConfiguration configuration = ((InteractiveAdsController) OblenoSDK.getInteractiveAdsManager()).getPlaybackSessionConfiguration();
        if (configuration != null) {
            this.player = configuration.player;
            this.startPosition = this.player.getCurrentPosition();
        } else {
            this.player = OblenoSDK.getMediaPlayer();
        }
        for (int i = 0; i < buttons.length(); i++) {
            String index = "" + i;
            JSONObject buttonJson = buttons.getJSONObject(i);
            Button button = new Button(getContext());
            String text = buttonJson.getString("text");
            String color = buttonJson.optString("color", "#FFFFFF");
            button.setText(text);
            if (this.dialogSize > 0) {
                button.setTextSize(this.dialogSize / 62);
            } else {
                button.setTextSize(13.0f);
            }
            button.setPadding(InteractiveAdsUtils.dpToPx(2, getContext()), InteractiveAdsUtils.dpToPx(2, getContext()), InteractiveAdsUtils.dpToPx(2, getContext()), InteractiveAdsUtils.dpToPx(2, getContext()));
            try {
                button.setTextColor(Color.parseColor(color));
            } catch (Exception ignored) {
                button.setTextColor(Color.WHITE);
            }
            button.setAllCaps(false);
            try {
                long offset = buttonJson.getJSONObject(actionTypeKey).getJSONObject("params").getLong(skipOffsetKey);
                if (buttonJson.getJSONObject(actionTypeKey).getString("id").equalsIgnoreCase("in-app-notification-dismiss")) {
                    this.dismissOffset = offset;
                }
                if (offset > 0) {
                    ButtonCountdown buttonCountdown = new ButtonCountdown();
                    buttonCountdown.skipOffset = offset;
                    buttonCountdown.color = color;
                    buttonCountdown.text = text;
                    this.countdowns.put(button, buttonCountdown);
                    button.setEnabled(false);
                    button.setTextColor(Color.GRAY);
                    button.setText(text + " (" + ((offset - getPlaybackPosition()) / 1000) + ")");
                }
            } catch (Exception ignored) {
            }
            button.setBackgroundDrawable(new ColorDrawable(0));
            button.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0f));
            button.setOnClickListener(new ButtonClickListener(this, index));
            linearLayout.addView(button);
            if (i < buttons.length() - 1) {
                linearLayout.addView(createDivider(map, 1));
            }
        }
        if (this.countdowns.size() > 0) {
            Runnable countdownTask = new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    boolean counting = false;
                    for (Map.Entry<Button, ButtonCountdown> entry : InAppNotificationDialog.this.countdowns.entrySet()) {
                        Button key = entry.getKey();
                        ButtonCountdown value = entry.getValue();
                        long playbackPosition = (value.skipOffset - InAppNotificationDialog.this.getPlaybackPosition()) / 1000;
                        if (playbackPosition > 0) {
                            key.setText(value.text + " (" + playbackPosition + ")");
                            key.setTextColor(Color.GRAY);
                            counting = true;
                        } else {
                            key.setEnabled(true);
                            key.setText(value.text);
                            try {
                                key.setTextColor(Color.parseColor(value.color));
                            } catch (Exception ignored) {
                                key.setTextColor(Color.WHITE);
                            }
                        }
                    }
                    if (counting) {
                        InAppNotificationDialog.this.handler.postDelayed(this, 1000L);
                    }
                    try {
                        InAppNotificationDialog inAppNotificationDialog = InAppNotificationDialog.this;
                        inAppNotificationDialog.setContentView(inAppNotificationDialog.rootLayout);
                    } catch (Throwable ignored) {
                        InAppNotificationDialog.this.handler.removeCallbacks(this);
                    }
                }
            };
            this.handler.postDelayed(countdownTask, 1000L);
        }
    }

    @Override // android.app.Dialog
    public void show() {
    }

    public synchronized void fadeOut() {
        if (this.fadingOut) {
            return;
        }
        this.fadingOut = true;
        Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationEnd(Animation animation) {
                InAppNotificationDialog.dismissNow(InAppNotificationDialog.this);
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationRepeat(Animation animation) {
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationStart(Animation animation) {
            }
        });
        ((ViewGroup) getWindow().getDecorView()).getChildAt(0).startAnimation(loadAnimation);
    }

    private void superDismiss() {
        super.dismiss();
    }

    private void superShow() {
        super.show();
    }
}

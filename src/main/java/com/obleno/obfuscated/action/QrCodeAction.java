package com.obleno.obfuscated.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.obleno.obfuscated.interaction.BaseDetector;
import com.obleno.obfuscated.interactive.FinishedAction;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.LoggingBehavior;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Action "downloadImageFile": downloads the image of the param "url" (a QR code, a coupon) and saves it to the
 * device's pictures.
 */
public class QrCodeAction extends BaseDetector {
    public QrCodeAction(FinishedAction action) {
        super(action);
    }

    @Override
    public void start(final Context context) throws Exception {
        final URL url = new URL(getParam("url"));
        OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(30000);
                    connection.setInstanceFollowRedirects(true);
                    Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                    connection.disconnect();
                    if (bitmap == null) {
                        throw new IOException("Not an image: " + url);
                    }
                    String title = Uri.parse(url.toString()).getLastPathSegment();
                    if (MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, null) == null) {
                        throw new IOException("Could not save " + title);
                    }
                    InteractiveAdsUtils.showToast("Image saved");
                } catch (Exception e) {
                    TextUtils2.logException(e, TextUtils2.appendExceptionName(e, TextUtils2.builderOf("Could not save image with reason: "), ": "), LoggingBehavior.ERRORS, "InteractiveAds");
                }
                QrCodeAction.this.finish();
            }
        });
    }
}

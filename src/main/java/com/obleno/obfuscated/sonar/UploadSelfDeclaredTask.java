package com.obleno.obfuscated.sonar;

import android.net.Uri;

import com.obleno.obfuscated.sonardata.DeviceInfo;
import com.obleno.obfuscated.sonardata.SonarCategory;

import java.util.HashMap;

/**
 * Uploads once the data that the app declared in the stream URL (its query parameters) to the sonar.
 */
public class UploadSelfDeclaredTask implements Runnable {
    public final SonarManager sonar;
    public final String decoratedUrl;

    public UploadSelfDeclaredTask(SonarManager sonar, String decoratedUrl) {
        this.sonar = sonar;
        this.decoratedUrl = decoratedUrl;
    }

    @Override
    public void run() {
        HashMap<String, Object> data = DeviceInfo.getBaseInfo();
        Uri uri = Uri.parse(decoratedUrl);
        for (String name : uri.getQueryParameterNames()) {
            data.put(name, uri.getQueryParameter(name));
        }
        SonarManager.sendRequest(SonarCategory.SELF_DECLARED, data);
    }
}

package com.ixsavel.radio;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixsavel.radio.database.EpisodeDbHelper;
import com.ixsavel.radio.model.StreamModel;
import com.ixsavel.radio.services.StreamControlStationsServiceImpl;
import com.obleno.obfuscated.settings.SdkSettings;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.OblenoSDKConfig;
import com.obleno.sdk.OblenoSDKServer;

import java.util.ResourceBundle;

/**
 * The application: holds the app-wide backend service, player model and episode database, and
 * starts the image pipeline and the ad SDK. Its ad server and zero-config location are read from
 * the "radioUrls" bundle.
 */
public class MtgRadioApplication extends Application {

    private static final String APP_NAME = "lugnafavoriter";
    private static final String OBLENO_SERVER_KEY = "obleno_server";
    private static final String OBLENO_ZERO_CONFIG_URL_KEY = "obleno_zero_config_url";

    private static MtgRadioApplication sInstance;

    private StreamControlStationsServiceImpl mStationService;
    private StreamModel mStreamModel;
    private EpisodeDbHelper mDatabase;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        RequestQueue queue = Volley.newRequestQueue(this);
        mStationService = new StreamControlStationsServiceImpl(queue, APP_NAME);
        mStreamModel = new StreamModel(this);
        mDatabase = new EpisodeDbHelper(this);

        Fresco.initialize(this);

        ResourceBundle urlBundle = ResourceBundle.getBundle("radioUrls");
        SdkSettings.zcBaseUrl = urlBundle.getString(OBLENO_ZERO_CONFIG_URL_KEY);
        OblenoSDK.initialize(this, OblenoSDKServer.createHTTPServer(urlBundle.getString(OBLENO_SERVER_KEY)),
                new OblenoSDKConfig());
    }

    public static MtgRadioApplication getApplication() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    public StreamControlStationsServiceImpl getStationService() {
        return mStationService;
    }

    public StreamModel getStreamModel() {
        return mStreamModel;
    }

    public EpisodeDbHelper getDatabase() {
        return mDatabase;
    }
}

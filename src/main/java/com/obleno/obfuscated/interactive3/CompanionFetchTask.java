/*
 * Fetches one companion resource over HTTP on a background executor and hands the outcome to the
 * main thread. fetch() sets the tag and callback and starts the task. doInBackground() opens the
 * connection and reads the body as a Bitmap when the tag mentions 'image', otherwise as a UTF-8
 * string. It wraps the body with the status code and content encoding in a Response. Failures
 * become a Response with a negative code, and the finally block releases the connection.
 */
package com.obleno.obfuscated.interactive3;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.obleno.obfuscated.companion.ResponseTask;
import com.obleno.obfuscated.tracking2.CompanionManager;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;

/**
 * Background task for fetching the content from the backend.
 */
public class CompanionFetchTask extends AsyncTask<String, Void, Void> {
    public static final String TAG = "a";
    public FetchCallback listener;
    public String tag;
    public HttpURLConnection connection;


    /**
     * Transmits the response of the backend to main or UI thread
     */
    public final void deliverResult(Response result) {
        // A null listener drops the result. A non-null one must be an
        // OblenoCompanionView.FetchCallback; its view's adRenderer is cleared here on the
        // background thread before the ResponseTask is posted to the main looper.
        if (listener != null) {
            OblenoCompanionView.FetchCallback callback = (OblenoCompanionView.FetchCallback) listener;
            callback.companionView.adRenderer = null;
            new Handler(Looper.getMainLooper()).post(new ResponseTask(callback, result));
        }
    }

    @Override
    public Void doInBackground(String... strings) {

        try {
            connection = (HttpURLConnection) new URL(strings[0]).openConnection();
            // The same interval serves as both the read and the connect timeout.
            connection.setReadTimeout(CompanionManager.refreshInterval);
            connection.setConnectTimeout(CompanionManager.refreshInterval);

            int status = connection.getResponseCode();
            String contentEncoding = connection.getContentEncoding();
            Object content = null;

            // The check ignores case under a root locale, so 'Image' and 'IMAGE_URL' both take the
            // Bitmap branch; a null tag reads text.
            if (tag != null && tag.toLowerCase(Locale.ROOT).contains("image")) {
                InputStream inputStream = connection.getInputStream();
                content = BitmapFactory.decodeStream(inputStream);
            } else {
                InputStream inputStream = connection.getInputStream();
                content = InteractiveAdsUtils.readStreamToString(inputStream, 1024, "UTF-8");
            }

            deliverResult(new Response(status, content, tag, contentEncoding));

        } catch (TimeoutException e) {
            Logger.log(LoggingBehavior.ERRORS, TAG, "Timeout="+CompanionManager.refreshInterval+" TimeoutException = "+ e.getMessage());
            // Error codes are -2 for a TimeoutException and -100 for a malformed URL or any other
            // failure, each with empty body, tag and encoding rather than the task's tag.
            deliverResult(new Response(-2, "", "", ""));
        } catch (MalformedURLException e) {
            Logger.log(LoggingBehavior.ERRORS, TAG, "companion_ad_fetcher", Logger.Category.FETCHING_ADS, "bad url request");
            deliverResult(new Response(-100, "", "", ""));
        } catch (Throwable throwable) {
            Logger.log(LoggingBehavior.ERRORS, TAG, "Exception type: " + throwable.getClass().getSimpleName() + " with message: " + throwable.getMessage());
            deliverResult(new Response(-100, "", "", ""));
        } finally {
            disconnect();
        }
        return null;
    }

    /**
     * Synchronized, and it clears the field, so a second call from finally or another thread does
     * nothing.
     */
    public synchronized void disconnect() {
        if (null != connection) {
            connection.disconnect();
            connection = null;
        }
    }

    public class Response {
        public int responseCode;
        public Object body;
        public String contentEncoding;
        public String tag;

        public Response(int responseCode, Object body, String tag, String contentEncoding) {
            this.responseCode = responseCode;
            this.body = body;
            this.tag = tag;
            this.contentEncoding = contentEncoding;
        }

    }

    /**
     * The URL is the single argument doInBackground() reads, and the returned task lets the caller
     * keep a handle to the running fetch.
     */
    public static CompanionFetchTask fetch(String tag, FetchCallback listener, String contentUrl) {
        Executor esecutor = OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR;
        CompanionFetchTask task = new CompanionFetchTask();
        task.tag = tag;
        task.listener = listener;
        task.executeOnExecutor(esecutor,contentUrl);
        return task;
    }
}

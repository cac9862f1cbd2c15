/*
 * Sends tracking URLs once the player reaches given positions. pendingUrls maps a playback
 * position, compared against getCurrentPosition, to a list of URLs. The position check runs on the
 * main-looper handler, sends every batch whose position has been reached, removes it, and posts
 * itself again for the earliest remaining key. Each batch's URLs are requested one after another
 * on the SDK's max-priority executor, off the main thread, and each result is only logged.
 */
package com.obleno.obfuscated.tracking2;

import android.os.Handler;
import android.os.Looper;

import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.player.OblenoSimpleMediaPlayer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImpressionTracker {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public OblenoSimpleMediaPlayer player;
    /**
     * A ConcurrentHashMap, so the check can remove entries while iterating and the map tolerates
     * changes from other threads.
     */
    public Map<Long, List<String>> pendingUrls;
    public Runnable checkRunnable = new PositionCheckRunnable();

    // Sends the batches whose position has been reached and reschedules itself for the next one
    class PositionCheckRunnable implements Runnable {
        PositionCheckRunnable() {
        }

        @Override
        public void run() {
            if (ImpressionTracker.this.pendingUrls.size() > 0) {
                // A sorted copy of the keys; once sent keys are removed from it, index 0 holds the
                // earliest remaining position.
                List list = new ArrayList(ImpressionTracker.this.pendingUrls.keySet());
                Collections.sort(list);

                Iterator it = ImpressionTracker.this.pendingUrls.entrySet().iterator();

                // Minimum wait of 100 ms when nothing was due. It drops to 0 once a batch has been
                // sent.
                long delay = 100;
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // Every key at or before the current position is sent, so several overdue
                    // batches go out in one pass.
                    if (((Long) entry.getKey()).longValue() <= ImpressionTracker.this.player.getCurrentPosition()) {
                        ImpressionTracker.this.startABatchOfURLRequests((List) entry.getValue());
                        ImpressionTracker.this.pendingUrls.remove(entry.getKey());
                        list.remove(entry.getKey());
                        delay = 0;
                    }
                }

                if (ImpressionTracker.this.pendingUrls.size() > 0) {
                    // Waits until the next key, but at least delay. With keys 1000 and 5000 at
                    // position 1200, the first batch is sent and the wait is max(3800, 0) = 3800
                    // ms; a lone key 1000 at position 950 gives max(50, 100) = 100 ms.
                    ImpressionTracker.this.handler.postDelayed(ImpressionTracker.this.checkRunnable, Math.max(((Long) list.get(0)).longValue() - ImpressionTracker.this.player.getCurrentPosition(), delay));
                }
            }
        }
    }

    public ImpressionTracker(OblenoSimpleMediaPlayer mediaPlayer) {
        this.player = mediaPlayer;
        this.pendingUrls = new ConcurrentHashMap();
    }

    public void startABatchOfURLRequests(List<String> list) {
        Logger.log(LoggingBehavior.INFORMATIONAL,
                "ImpressionTracker", TextUtils2.builderOf("------ startABatchOfURLReq urls = ").append(list.toString()).toString());

        try {
            // Moves the network calls off the main thread. The batch's URLs are sent one after
            // another within one task.
            OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    for (String str : list) {
                        ImpressionTracker.this.sendRequest(str);
                    }

                    Logger.log(LoggingBehavior.INFORMATIONAL, "ImpressionTracker", "All operations in batch complete!");
                }
            });
        } catch (Exception e) {
            // Only a failure while submitting the task is logged here, and that batch is then
            // dropped.
            LoggingBehavior logLevel = LoggingBehavior.INFORMATIONAL;
            TextUtils2.logExceptionString(
                    e,
                    TextUtils2.builderOf("startABatchOfURLRequests() exception="),
                    logLevel,
                    "ImpressionTracker");
        }
    }

    public void sendRequest(String str) {
        try {
            // getResponseCode opens the connection and sends the request with GET, the default
            // method.
            int responseCode = ((HttpURLConnection) new URL(str).openConnection()).getResponseCode();
            // Only 200 counts as success. Any other status, including other 2xx codes, is logged
            // as failed.
            if (responseCode == 200) {
                Logger.log(LoggingBehavior.INFORMATIONAL,
                        "ImpressionTracker", "request completed (" + str + ")");
                return;
            }

            Logger.log(LoggingBehavior.ERRORS,
                    "ImpressionTracker", "request failed (" + str + ")");
        } catch (MalformedURLException e2) {
            Logger.log(LoggingBehavior.ERRORS,
                    "ImpressionTracker", "request failed - MalformedURLException: " + e2);
        } catch (IOException e3) {
            Logger.log(LoggingBehavior.ERRORS,
                    "ImpressionTracker", "request failed - IOException: " + e3);
        }
    }
}

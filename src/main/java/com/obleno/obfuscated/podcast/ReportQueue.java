/*
 * Keeps a process-wide, disk-backed list of queued request URLs with their queue times. load must
 * run first: it fixes the directory and file paths under the app's files directory, reads the JSON
 * queue through Gson and recomputes queuedBytes. save serializes the current queue to a temporary
 * file that is then renamed over the queue file. Entries are removed by walking the list
 * newest-first with ReverseQueueIterator, whose remove updates queuedBytes and saves right away.
 */
package com.obleno.obfuscated.podcast;

import android.content.Context;

import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public final class ReportQueue {
    /**
     * Shared instance used by load, save, pendingCount and ReverseQueueIterator.
     */
    public static final ReportQueue instance = new ReportQueue();
    /**
     * Both paths stay null until load runs; save throws if they are unset.
     */
    public static File queueDir = null;
    public static File queueFile = null;
    public static final Charset utf8 = Charset.forName("UTF-8");
    public RequestQueue2 queue = new RequestQueue2();
    /**
     * Sum of URL string lengths in characters across queued requests: URLs of 20 and 30 characters
     * give 50.
     */
    public long queuedBytes = 0;

    public static final class ReverseQueueIterator implements Iterator {
        public QueuedRequest current = null;
        public final ListIterator<QueuedRequest> iterator;

        public ReverseQueueIterator(List<QueuedRequest> list) {
            // Starting at size() puts the cursor after the last element, so the first previous()
            // returns the newest entry; on an empty list hasNext is false at once.
            this.iterator = list.listIterator(list.size());
        }

        public boolean hasNext() {
            return this.iterator.hasPrevious();
        }

        public Object next() {
            this.current = this.iterator.previous();
            return this.current;
        }

        /**
         * Must follow next(), since ListIterator rejects remove otherwise; the removed entry's URL
         * length is subtracted and the whole queue is saved after each single removal.
         */
        public void remove() {
            this.iterator.remove();
            ReportQueue reportQueue = ReportQueue.instance;
            long j = reportQueue.queuedBytes;
            QueuedRequest queuedRequest = this.current;
            reportQueue.queuedBytes = j - ((long) queuedRequest.url.toString().length());
            ReportQueue.save();
        }
    }

    public static final class RequestQueue2 {
        @SerializedName("requests")
        public final ArrayList<QueuedRequest> requests;

        public RequestQueue2() {
            this.requests = new ArrayList<>();
        }
    }

    /**
     * Read failures, including a missing file, are logged and leave the in-memory queue and
     * queuedBytes unchanged; if Gson cannot be created nothing is read.
     */
    public static void load(Context context) {
        queueDir = new File(context.getFilesDir(), "obleno");
        queueFile = new File(queueDir, "impressionQueue.json");
        File file = queueFile;
        if (file != null) {
            Gson createGson = createGson();
            if (createGson != null) {
                RequestQueue2 requestQueue2;
                try {
                    requestQueue2 = createGson.fromJson(new FileReader(file), RequestQueue2.class);
                    // An empty file parses to null, which becomes an empty queue.
                    if (requestQueue2 == null) {
                        requestQueue2 = new RequestQueue2();
                    }
                    instance.queue = requestQueue2;
                } catch (Exception e) {
                    Logger.log(LoggingBehavior.ERRORS, "SafeReporting", String.format(Locale.ROOT, "Could not read request queue: %s", e.getMessage()));
                    return;
                }
                // Rebuilt from scratch: loaded URLs of 10 and 15 characters yield 25.
                instance.queuedBytes = 0;
                for (QueuedRequest queuedRequest : requestQueue2.requests) {
                    ReportQueue reportQueue = instance;
                    reportQueue.queuedBytes = ((long) queuedRequest.url.toString().length()) + reportQueue.queuedBytes;
                }
            }
        } else {
            throw new IllegalStateException("setContext not called before save");
        }
    }

    public static void save() {
        if (queueDir == null || queueFile == null) {
            throw new IllegalStateException("setContext not called before save");
        }
        Gson createGson = createGson();
        if (createGson != null) {
            String json = createGson.toJson(instance.queue);
            // Creates the directory on first save; if that fails, the write below fails and is
            // logged.
            queueDir.mkdirs();
            // Write to a temporary file first, then move it over the queue file
            File file = new File(queueDir, "impressionQueue.json.tmp");
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(json.getBytes(utf8));
            } catch (Exception e) {
                Logger.log(LoggingBehavior.ERRORS, "SafeReporting", String.format(Locale.ROOT, "Could not save request queue: %s", e.getMessage()));
                // Returning here skips the rename, so the current queue file is not replaced.
                return;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            // A failed rename is only logged and leaves the temporary file in place.
            if (!file.renameTo(queueFile)) {
                Logger.log(LoggingBehavior.ERRORS, "SafeReporting", String.format(Locale.ROOT, "Could not write %s", queueFile.getAbsolutePath()));
            }
        }
    }

    public static int pendingCount() {
        return instance.queue.requests.size();
    }

    /**
     * Returns null when Gson is missing or fails to build; load and save then do nothing.
     */
    public static Gson createGson() {
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Dates such as QueuedRequest.added are written and parsed with this pattern, which
            // ends in a numeric zone offset like +0000.
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            return gsonBuilder.create();
        } catch (NoClassDefFoundError e) {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "SafeReporting", TextUtils2.builderOf("Could not create gson. Missing implementation 'com.google.code.gson:gson:x.x.x' from gradle. Exception: ").append(e.getClass().getSimpleName()).append(" : ").append(e.getLocalizedMessage()).toString());
            return null;
        } catch (Throwable th) {
            Throwable th2 = th;
            Logger.log(LoggingBehavior.ERRORS, "SafeReporting", TextUtils2.appendThrowableName(th2, TextUtils2.builderOf("Could not create gson with exception: "), " : ").append(th2.getLocalizedMessage()).toString());
            return null;
        }
    }
}

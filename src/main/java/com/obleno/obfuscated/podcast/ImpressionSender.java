/*
 * Sends queued impression request URLs from one background thread and keeps unsent ones in the
 * persisted ReportQueue. enqueue hands requests over through pendingImpressions under this
 * object's monitor and then calls notifyAll. The worker moves those requests into ReportQueue,
 * trims it to a byte budget, saves it, and then visits the queued requests. On each visit it drops
 * expired requests, removes ones that send successfully and backs off after a failure.
 */
package com.obleno.obfuscated.podcast;

import android.content.Context;

import com.obleno.obfuscated.settings.SdkSettings;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ImpressionSender {
    /**
     * Hand-off buffer guarded by this object's monitor; the worker takes the whole list and resets
     * the field to null, so the next enqueue starts a fresh one.
     */
    public List<QueuedRequest> pendingImpressions;
    public SendWorker worker = new SendWorker();

    public class SendWorker implements Runnable {
        /**
         * Retry delay: 0 at start and after each success, otherwise 1 s doubled per consecutive
         * failure and capped at impressionRequestsMaxIntervalMs.
         */
        public volatile long backoffNanos;
        /**
         * System.nanoTime deadline before which the worker sleeps rather than sending, unless
         * enqueue delivers new requests.
         */
        public volatile long nextAttemptNanos;

        public SendWorker() {
        }

        @Override
        public void run() {
            this.nextAttemptNanos = System.nanoTime();
            this.backoffNanos = 0L;
            // Hosts tried in the current pass while backing off; cleared whenever a new pass
            // begins.
            HashMap hashMap = new HashMap();
            ReportQueue.pendingCount();
            Iterator<QueuedRequest> it = null;
            while (true) {
                if (it == null || !it.hasNext()) {
                    it = new ReportQueue.ReverseQueueIterator(ReportQueue.instance.queue.requests);
                    hashMap.clear();
                }
                List list = null;
                synchronized (ImpressionSender.this) {
                    if (ImpressionSender.this.pendingImpressions != null && !ImpressionSender.this.pendingImpressions.isEmpty()) {
                        list = ImpressionSender.this.pendingImpressions;
                        ImpressionSender.this.pendingImpressions = null;
                    }
                    // An exhausted iterator at this point was just rebuilt, so the queue is empty;
                    // a non-empty queue still waits while the backoff deadline lies ahead.
                    if (list == null && (!it.hasNext() || System.nanoTime() < this.nextAttemptNanos)) {
                        // An empty queue waits (0 = until notified); otherwise wait until the next attempt is due.
                        long sleepMs = 0L;
                        if (it.hasNext()) {
                            sleepMs = TimeUnit.NANOSECONDS.toMillis(this.nextAttemptNanos - System.nanoTime());
                            // toMillis truncates, so 400 µs left would become 0, which wait reads
                            // as waiting until notified.
                            if (sleepMs == 0) {
                                sleepMs = 1;
                            }
                        }
                        Logger.log(LoggingBehavior.INFORMATIONAL, "SafeReporting", String.format(Locale.ROOT, "Sleeping for %dms", Long.valueOf(sleepMs)));
                        try {
                            // wait releases the monitor so enqueue can add requests and wake the
                            // worker early; interrupts are ignored and the loop re-checks
                            // everything.
                            ImpressionSender.this.wait(sleepMs);
                        } catch (InterruptedException ignored) {
                        }
                        continue;
                    }
                }
                if (list != null) {
                    ReportQueue.instance.queue.requests.addAll(list);
                    Iterator newItems = list.iterator();
                    while (newItems.hasNext()) {
                        ReportQueue.instance.queuedBytes += ((QueuedRequest) newItems.next()).url.toString().length();
                    }
                    while (true) {
                        // Drop entries at index 0 until the total URL length fits
                        // impressionRequestsQueueByteSize, always keeping one; with a limit of 100
                        // and lengths 60 then 50, the 60 goes.
                        if (ReportQueue.instance.queuedBytes <= SdkSettings.getInstance().impressionRequestsQueueByteSize || ReportQueue.instance.queue.requests.size() <= 1) {
                            break;
                        }
                        ReportQueue reportQueue = ReportQueue.instance;
                        reportQueue.queuedBytes -= reportQueue.queue.requests.get(0).url.toString().length();
                        ReportQueue.instance.queue.requests.remove(0);
                    }
                    ReportQueue.save();
                    ReportQueue.pendingCount();
                    // The list changed, so the pass restarts; this branch skips the deadline
                    // check, so a request is tried at once even during backoff.
                    it = new ReportQueue.ReverseQueueIterator(ReportQueue.instance.queue.requests);
                }
                QueuedRequest next = it.next();
                boolean expired = false;
                if (next.added == null) {
                    next.added = new Date();
                }
                // Age counts whole hours by integer division: with a limit of 3, a request 2 h 59
                // min old stays and one 3 h old is dropped unsent.
                if ((System.currentTimeMillis() - next.added.getTime()) / 3600000 >= SdkSettings.getInstance().impressionRequestsMaxAgeHours) {
                    expired = true;
                }
                if (expired) {
                    it.remove();
                    ReportQueue.pendingCount();
                    continue;
                }
                // While backing off, try each host at most once per pass over the queue.
                if (this.backoffNanos >= TimeUnit.MILLISECONDS.toNanos(SdkSettings.getInstance().uniqueHostImpressionRequestIntervalMs)) {
                    // Hosts are compared by host name alone, so different ports or paths on one
                    // host share one try.
                    String host = next.url.getHost();
                    if (Boolean.TRUE.equals(hashMap.get(host))) {
                        continue;
                    }
                    hashMap.put(host, true);
                }
                if (ImpressionSender.this.sendRequest(next)) {
                    it.remove();
                    ReportQueue.pendingCount();
                    this.backoffNanos = 0L;
                } else {
                    // The failed request stays queued; with a 5000 ms cap, consecutive failures
                    // wait 1, 2, 4, 5, 5 s.
                    long previous = this.backoffNanos;
                    if (previous == 0) {
                        this.backoffNanos = TimeUnit.SECONDS.toNanos(1L);
                    } else {
                        this.backoffNanos = previous * 2;
                        long nanos = TimeUnit.MILLISECONDS.toNanos(SdkSettings.getInstance().impressionRequestsMaxIntervalMs);
                        if (this.backoffNanos > nanos) {
                            this.backoffNanos = nanos;
                        }
                    }
                    this.nextAttemptNanos = System.nanoTime() + this.backoffNanos;
                }
            }
        }
    }

    /**
     * Loads the persisted queue before the worker starts, because the worker reads
     * ReportQueue.instance on its first pass.
     */
    public ImpressionSender(Context context) {
        ReportQueue.load(context);
        new Thread(this.worker).start();
    }

    /**
     * Only HTTP 200 counts as success; other statuses and IOExceptions are logged and return
     * false, and the connection is disconnected either way.
     */
    public final boolean sendRequest(QueuedRequest queuedRequest) {
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) queuedRequest.url.openConnection();
            httpURLConnection.setConnectTimeout(SdkSettings.getInstance().impressionRequestsTimeout);
            httpURLConnection.setReadTimeout(SdkSettings.getInstance().impressionRequestsTimeout);
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() != 200) {
                Logger.log(LoggingBehavior.ERRORS, "SafeReporting", String.format(Locale.ROOT, "Impression request failed: got HTTP %d", Integer.valueOf(httpURLConnection.getResponseCode())));
                return false;
            }
            return true;
        } catch (IOException e) {
            Logger.log(LoggingBehavior.ERRORS, "SafeReporting", String.format(Locale.ROOT, "Could not send impression request: %s", e.getMessage()));
            return false;
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * notifyAll wakes the worker from an untimed wait or a backoff wait, so a send is attempted
     * promptly.
     */
    public synchronized void enqueue(QueuedRequest queuedRequest) {
        if (this.pendingImpressions == null) {
            this.pendingImpressions = new ArrayList();
        }
        this.pendingImpressions.add(queuedRequest);
        notifyAll();
    }
}

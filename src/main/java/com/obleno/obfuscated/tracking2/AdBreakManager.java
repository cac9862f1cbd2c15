/*
 * Tracks how long an ad break has played, in wall-clock milliseconds scaled by a playback rate,
 * and ends the break with a delayed timer on the main thread. startAdBreak notifies listeners,
 * resets the played time and schedules the end after the scaled duration. pause banks the elapsed
 * time and cancels the timer, and resume reschedules it for the remaining time. The break ends
 * when the timer fires, which listeners see as unsolicited, or when finishAdBreak is called
 * directly. Every post of the single end Runnable is preceded by removing it, so at most one end
 * timer is pending.
 */
package com.obleno.obfuscated.tracking2;

import android.os.Handler;
import android.os.Looper;

import com.obleno.obfuscated.addata.AdBreak;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.List;

public class AdBreakManager {
    public List<Listener> listeners = new ArrayList<Listener>();
    /**
     * Starts true. resume and pause each return early when the flag already has the value they
     * would set.
     */
    public volatile boolean paused = true;
    public long resumedAt;
    /**
     * Ad time already played, in the same units as adDuration. Only pause adds to it, and
     * startAdBreak resets it.
     */
    public long playedTime;
    public long adDuration;
    /**
     * Converts between wall-clock time and ad time. A rate of 2.0 halves every scheduled delay.
     */
    public float playbackRate = 1.0f;
    public boolean adBreakPending = false;
    public boolean adBreakActive = false;
    /**
     * Bound to the main looper, so the end timer and the listener callbacks it triggers run on the
     * main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable finishRunnable = new FinishRunnable();

    // Interface for interested parties to receive events
    public interface Listener {
        void onAdBreakFinished(boolean wasSolicitated);

        void onAdBreakStarted(AdBreak adBreak);
    }

    // Timer to determine when ad break ends
    private class FinishRunnable implements Runnable {
        FinishRunnable() {
        }

        @Override
        public void run() {
            // Timer expiry is reported with false, so listeners can tell it apart from an explicit
            // finish.
            AdBreakManager.endAdBreak(AdBreakManager.this, false);
        }
    }

    public static void endAdBreak(AdBreakManager manager, boolean wasSolicitated) {
        manager.finishAdBreak(wasSolicitated);
    }

    /**
     * Resumes tracking
     */
    public final void resume() {
        if (!this.paused) {
            return;
        }

        this.paused = false;
        this.resumedAt = System.currentTimeMillis();
        this.handler.removeCallbacks(this.finishRunnable);
        // Converts remaining ad time to a wall-clock delay. With adDuration 30000, playedTime
        // 10000 and rate 2.0, the timer fires after (30000 - 10000) / 2.0 = 10000 ms.
        this.handler.postDelayed(this.finishRunnable, (long) (((float) (this.adDuration - this.playedTime)) / this.playbackRate));
    }

    /**
     * Pauses tracking
     */
    public final void pause() {
        if (this.paused) {
            return;
        }

        this.paused = true;
        // Cancels the end timer first so the break cannot finish while paused.
        this.handler.removeCallbacks(this.finishRunnable);
        // Adds the scaled wall-clock time since resumedAt. Pausing 4000 ms after a resume at rate
        // 1.5 adds 6000 ms of ad time.
        this.playedTime = (long) (((float) this.playedTime) + (((float) (System.currentTimeMillis() - this.resumedAt)) * this.playbackRate));

        Logger.log(LoggingBehavior.INFORMATIONAL,
                "com.obleno.obfuscated.t0.a",
                TextUtils2.builderOf("xxxxxxxxxxxxxxxx <<<<<>>>>> Ad TotalPlayedTime=").append(this.playedTime).toString());
    }

    /**
     * Resets status after end of ad break
     */
    public final void finishAdBreak(boolean wasSolicitated) {
        // Cancelling first keeps a pending timer from finishing the break a second time after an
        // explicit call.
        this.handler.removeCallbacks(this.finishRunnable);
        // Cleared before listeners run, so a listener reading adBreakActive already sees the break
        // as over.
        this.adBreakActive = false;
        if (this.listeners != null) {
            for (Listener listener : this.listeners) {
                listener.onAdBreakFinished(wasSolicitated);
            }
        }
        this.adBreakPending = false;

        Logger.log(LoggingBehavior.INFORMATIONAL,
                "a",
                "adFinished",
                Logger.Category.AD_BREAK_DETECTION,
                "AdBreakManager >>>>>> adFinished");
    }

    // Starts tracking an ad break
    public void startAdBreak(AdBreak adBreak) {
        // A null break or one without a positive duration is ignored: no listener is told and no
        // state changes.
        if (adBreak == null || adBreak.duration <= 0L) {
            return;
        }

        this.adBreakActive = true;

        // Set directly rather than through resume, since resume would compute its delay from the
        // previous break's adDuration and playedTime.
        this.paused = false;
        this.adBreakPending = false;

        if (this.listeners != null) {
            for (Listener listener : this.listeners) {
                listener.onAdBreakStarted(adBreak);
            }
        }

        this.handler.removeCallbacks(this.finishRunnable);
        if (adBreak.duration > 0L) {
            this.playedTime = 0;
            this.resumedAt = System.currentTimeMillis();
            this.adDuration = adBreak.duration;

            // Schedules the full duration scaled by the rate. A 15000 ms break ends after 15000 ms
            // at rate 1.0, and after 30000 ms at rate 0.5.
            this.handler.postDelayed(this.finishRunnable, (long) (((float) this.adDuration) / this.playbackRate));
        }

        Logger.log(LoggingBehavior.INFORMATIONAL,
                "com.obleno.obfuscated.t0.a",
                "adStarted",
                Logger.Category.AD_BREAK_DETECTION,
                "AdBreakManager >>>>>> adStarted");
    }
}

/*
 * Detects a shake from accelerometer readings. Each accelerometer or linear-accelerometer event is
 * classed as above or below a magnitude threshold and fed into SampleQueue, a linked list of
 * recent samples whose nodes are reused through SamplePool. When the queue reports a shake,
 * notifyDetected is called and the queue empties. onTimeout starts sensor collection with this
 * detector as listener, and cleanup stops it; both use the sensors listed in the settings for the
 * configured method type.
 */
package com.obleno.obfuscated.detector;

import android.hardware.SensorEvent;

import com.obleno.obfuscated.interactive.DetectedEvent;
import com.obleno.obfuscated.interactive.EventAction;
import com.obleno.obfuscated.detection.DetectionConfig;
import com.obleno.obfuscated.sensors.SensorType;
import com.obleno.obfuscated.sensor.SensorCollector;
import com.obleno.obfuscated.sensor.SensorListener;
import com.obleno.obfuscated.settings.SdkSettings;

public class AccelShakeDetector extends BaseDetector implements SensorListener {
    /**
     * Limit on the vector magnitude, in the units of the sensor values; it is squared before the
     * comparison.
     */
    public int threshold = 15;
    public final AccelShakeDetector.SampleQueue window = new AccelShakeDetector.SampleQueue();
    public SensorCollector collector;

    public AccelShakeDetector(SensorCollector collector, EventAction eventAction) {
        super(null, eventAction);
        this.collector = collector;
    }

    @Override
    public void onSensorChanged(SensorType st, SensorEvent e) {
        if (st == SensorType.ACCELEROMETER || st == SensorType.LINEAR_ACCELEROMETER) {
            float x = e.values[0];
            float y = e.values[1];
            float z = e.values[2];
            // Squared magnitude is compared against the squared threshold
            double squaredMagnitude = (double) (x * x + y * y + z * z);
            // With threshold 15 the limit is 225. For example, x=12, y=9, z=3 gives 144+81+9=234
            // and counts as shaking, while x=10, y=10, z=5 gives exactly 225 and does not.
            boolean isShaking = squaredMagnitude > (double) (this.threshold * this.threshold);
            if (this.window.process(e.timestamp, isShaking)) {
                this.notifyDetected();
            }
        }

    }

    @Override
    public void onAccuracyChanged(SensorType st, int accuracy) {
    }

    @Override
    public void cleanup() {
        // Assumes collector is non-null; stops the configured sensors and unregisters this
        // listener.
        DetectedEvent gestureDetectedEvent = this.mConfig.method;
        DetectionConfig detectorConfig = SdkSettings.getInstance().findInteractiveAdsVariable(gestureDetectedEvent.methodType);
        this.collector.stopCollecting2(detectorConfig.sensors);
        this.collector.listeners.remove(this);
    }

    @Override
    public void onTimeout() {
        DetectedEvent gestureDetectedEvent = this.mConfig.method;
        DetectionConfig detectorConfig = SdkSettings.getInstance().findInteractiveAdsVariable(gestureDetectedEvent.methodType);
        if (this.collector != null) {
            this.collector.startCollecting(detectorConfig.sensors, this);
        }

    }

    /**
     * Sliding window of samples in arrival order. first, last, size and the above-threshold count
     * are kept in step on every add and remove.
     */
    public static class SampleQueue {
        public final SamplePool pool = new SamplePool();
        public AccelShakeDetector.Sample first;
        public AccelShakeDetector.Sample last;
        public int size;
        public int aboveCount;

        public SampleQueue() {
        }

        public boolean process(long timestamp, boolean aboveThreshold) {
            // Timestamps are compared by subtraction. With SensorEvent's nanosecond timestamps the
            // cutoff is 0.5 s before the new sample, and a sample exactly at the cutoff is kept.
            long oldTimestamp = timestamp - 500000000L;

            // Drop samples older than 0.5 s once at least 4 are queued
            while (this.size >= 4 && this.first != null && oldTimestamp - this.first.timestamp > 0L) {
                // With fewer than 4 samples nothing is dropped, so a sparse stream can still span
                // the 0.25 s needed below.
                AccelShakeDetector.Sample oldest = this.first;
                if (oldest.aboveThreshold) {
                    --this.aboveCount;
                }

                --this.size;
                this.first = oldest.next;
                if (this.first == null) {
                    this.last = null;
                }

                this.pool.recycle(oldest);
            }

            AccelShakeDetector.Sample newSample = this.pool.get();
            newSample.timestamp = timestamp;
            newSample.aboveThreshold = aboveThreshold;
            newSample.next = null;
            // Appended at the tail; first is set only when the queue was empty.
            if (this.last != null) {
                this.last.next = newSample;
            }

            this.last = newSample;
            if (this.first == null) {
                this.first = newSample;
            }

            ++this.size;
            // aboveCount is updated before the test below, which needs size/2 + size/4 with the
            // shifts rounding down. For example, 8 samples need 6 above the threshold and 5
            // samples need 3.
            if (aboveThreshold) {
                ++this.aboveCount;
            }

            // A shake needs at least 0.25 s of samples with three quarters above the threshold
            if (this.last != null && this.first != null && this.last.timestamp - this.first.timestamp >= 250000000L &&
                    this.aboveCount >= (this.size >> 1) + (this.size >> 2)) {
                // On a detection every sample goes back to the pool and the counters reset, so the
                // next shake must build a fresh window.
                while (this.first != null) {
                    AccelShakeDetector.Sample next = this.first.next;
                    this.pool.recycle(this.first);
                    this.first = next;
                }

                this.last = null;
                this.size = 0;
                this.aboveCount = 0;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Free list of Sample nodes, so each sensor event can reuse a node instead of allocating one.
     */
    public static class SamplePool {
        public AccelShakeDetector.Sample head;

        public SamplePool() {
        }

        /**
         * Pops the head node, or allocates a new one when the list is empty; the caller sets every
         * field.
         */
        public AccelShakeDetector.Sample get() {
            AccelShakeDetector.Sample s = this.head;
            if (s == null) {
                return new AccelShakeDetector.Sample();
            } else {
                this.head = s.next;
                return s;
            }
        }

        /**
         * Pushes the node onto the free list, overwriting its next link, so the queue must no
         * longer reference it.
         */
        public void recycle(AccelShakeDetector.Sample sample) {
            sample.next = this.head;
            this.head = sample;
        }
    }

    public static class Sample {
        public long timestamp;
        public boolean aboveThreshold;
        public AccelShakeDetector.Sample next;

        public Sample() {
        }
    }
}

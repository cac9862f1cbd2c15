package com.obleno.obfuscated.detection;

/**
 * Runnable that stops the detector when it runs, unless the detector is already stopped.
 */
public class InactivityRunnable implements Runnable {
    /**
     * Detector to stop
     */
    public final AbstractDetector mDetector;

    /**
     * Constructor for the task
     *
     * @param detector Interaction detector with which this task is associated.
     */
    public InactivityRunnable(AbstractDetector detector) {
        mDetector = detector;
    }


    @Override
    public void run() {
        // Goes through stopIfNotStopped, so an already stopped detector does not repeat cleanup or
        // onFinished.
        mDetector.stopIfNotStopped();
    }
}

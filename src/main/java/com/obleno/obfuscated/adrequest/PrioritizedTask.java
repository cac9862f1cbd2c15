/*
 * Pairs a Runnable with an int priority; both fields stay mutable.
 */
package com.obleno.obfuscated.adrequest;

public class PrioritizedTask {
    public int priority;
    public Runnable task;

    public PrioritizedTask(Runnable runnable, int priority) {
        this.task = runnable;
        this.priority = priority;
    }
}

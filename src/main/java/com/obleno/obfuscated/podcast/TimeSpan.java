/*
 * Pairs a start and an end value; nothing checks their order.
 */
package com.obleno.obfuscated.podcast;

public class TimeSpan {
    public long end;
    public long start;

    public TimeSpan(long start, long end) {
        this.start = start;
        this.end = end;
    }
}

/*
 * Names one tracking event and can carry the ad state used to fill URL placeholders; the
 * one-argument constructor leaves that state null.
 */
package com.obleno.obfuscated.tracking;

public class TrackingEvent {
    public String name;
    public AdStateInfo stateInfo;

    public TrackingEvent(String name, AdStateInfo adStateInfo) {
        this.name = name;
        this.stateInfo = adStateInfo;
    }

    public TrackingEvent(String name) {
        this.name = name;
        this.stateInfo = null;
    }
}

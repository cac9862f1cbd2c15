/*
 * Holds the playback and click state for one ad event, which Tracker reads when it fills URL
 * placeholders, and formats those fields for logging.
 */
package com.obleno.obfuscated.tracking;

import com.obleno.obfuscated.text.TextUtils2;

public class AdStateInfo {
    public int volume;
    public int percentageShown = 0;
    public int displayTime;
    public int duration;
    /**
     * Tracker puts deltaTime, clickX and clickY into a URL only when the value is above -1, and
     * the default of 0 passes that test.
     */
    public long deltaTime;
    public int clickX;
    public int clickY;

    /**
     * Only duration and displayTime are stored from the arguments, and every other field keeps its
     * Java default until something assigns it.
     */
    public AdStateInfo(int duration, boolean flag, int displayTime) {
        this.displayTime = displayTime;
        this.duration = duration;
    }

    public int getDisplayTime() {
        return this.displayTime;
    }

    @Override
    public String toString() {
        StringBuilder builder = TextUtils2.builderOf("AdStateInfo::[duration=");
        builder.append(this.duration);
        builder.append(" percentageShown=");
        builder.append(this.percentageShown);
        builder.append(" displayTime=");
        builder.append(this.displayTime);
        builder.append(" deltaTime=");
        builder.append(this.deltaTime);
        builder.append(" volume=");
        builder.append(this.volume);
        builder.append(" percentageShown=");
        builder.append(this.percentageShown);
        builder.append(" ]");
        return builder.toString();
    }
}

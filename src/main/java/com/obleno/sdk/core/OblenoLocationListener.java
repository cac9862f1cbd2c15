/*
 * Callback interface that receives each updated Location from the caller.
 */
package com.obleno.sdk.core;

import android.location.Location;

public interface OblenoLocationListener {
    void onLocationChanged(Location location);
}

package com.obleno.obfuscated.session;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.obleno.sdk.core.OblenoLocationListener;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Asks the device for its location every interval and hands each fix to the listener.
 */
public class LocationTracker implements LocationListener {
    public static String TAG = "OblenoLocation";

    public final OblenoLocationListener listener;
    public final Criteria criteria;
    public LocationManager locationManager;
    public Timer timer;

    public LocationTracker(Context context, OblenoLocationListener listener, long intervalMs, Criteria criteria) {
        this.listener = listener;
        this.criteria = criteria != null ? criteria : new Criteria();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                requestLocation();
            }
        }, 0, intervalMs);
        Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "startGettingLocation", Logger.Category.APP_LIFE_CYCLE);
    }

    public void requestLocation() {
        LocationManager manager = locationManager;
        if (manager == null) {
            return;
        }
        try {
            manager.requestSingleUpdate(criteria, this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Logger.log(LoggingBehavior.ERRORS, TAG, "Could not request location: " + e.getMessage());
        }
    }

    public static boolean isLocationAvailable(Context context) {
        if (!PermissionUtils.hasLocationPermission(context)) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    // the most recent last known location of all providers
    public static Location getLastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Logger.log(LoggingBehavior.ERRORS, TAG, "Could not read last location: " + e.getMessage());
        }
        return best;
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

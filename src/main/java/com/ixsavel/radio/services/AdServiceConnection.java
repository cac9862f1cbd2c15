/*
 * Binds to AdService through the application context and forwards preroll queries to it once
 * bound. The service reference is set only in onServiceConnected, which comes after connect
 * returns, and it is cleared on disconnect. While unbound, the query methods return false or an
 * empty string instead of calling the service.
 */
package com.ixsavel.radio.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Class used to bind to {@link AdService}.
 */
public class AdServiceConnection implements ServiceConnection {

    private static final String TAG = AdServiceConnection.class.getSimpleName();
    private AdService mService;

    @Override
    public void onServiceConnected(ComponentName cName, IBinder binder) {
        Log.d(TAG, "mAdServiceConnection: onServiceConnected");
        // The cast holds because AdService.onBind returns its AdServiceBinder and the service runs
        // in this process.
        AdService.AdServiceBinder mServiceBinder = (AdService.AdServiceBinder) binder;
        mService = mServiceBinder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        Log.d(TAG, "mAdServiceConnection: onServiceDisconnected");
        mService = null;
    }

    public void connect(Context ctx) {
        Log.d(TAG, "CONNECT");
        // BIND_AUTO_CREATE creates AdService if needed; isConnected stays false until the callback
        // arrives.
        ctx.getApplicationContext().bindService(new Intent(ctx.getApplicationContext(),
                AdService.class), this, Context.BIND_AUTO_CREATE );
    }

    public void disconnect(Context ctx) {
        Log.d(TAG, "DISCONNECT");
        if(mService!=null){
            ctx.getApplicationContext().unbindService(this);
        }
        mService = null;
    }

    public boolean isConnected(){
        return mService!=null;
    }

    public boolean changeChannel(long stationId) {
        if(isConnected()){
            // The returned flag also advances AdService's preroll gate, so each call counts as one
            // channel change.
            return mService.onChannelChange(stationId);
        }
        else {
            return false;
        }
    }

    public String getPrerollUrlForStation(long stationId){
        if(isConnected()){
            return mService.getPrerollUrlForStation(stationId);
        }
        else{
            return "";
        }
    }
}

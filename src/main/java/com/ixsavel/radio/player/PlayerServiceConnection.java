package com.ixsavel.radio.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ixsavel.radio.model.SimplePlayerServiceCallback;

/**
 * Class used to bind to {@link PlayerService}: registers the given callback with the service while
 * bound, and passes the player commands of the UI to it.
 */
public class PlayerServiceConnection implements ServiceConnection {

    private static final String TAG = PlayerServiceConnection.class.getSimpleName();

    private final AbstractPlayerServiceCallback mCallback;
    private PlayerService mService;
    private boolean mBound;

    public PlayerServiceConnection(AbstractPlayerServiceCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName cName, IBinder binder) {
        Log.d(TAG, "onServiceConnected");
        mService = ((PlayerService.PlayerBinder) binder).getService();
        mService.registerCallback(mCallback);
        mCallback.onConnect();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        Log.d(TAG, "onServiceDisconnected");
        mService = null;
        mCallback.onDisconnect();
    }

    public void connect(Context ctx) {
        Log.d(TAG, "CONNECT");
        mBound = ctx.getApplicationContext().bindService(new Intent(ctx.getApplicationContext(),
                PlayerService.class), this, Context.BIND_AUTO_CREATE);
    }

    public void disconnect(Context ctx) {
        Log.d(TAG, "DISCONNECT");
        if (mService != null) {
            mService.unRegisterCallback(mCallback);
            mService = null;
            mCallback.onDisconnect();
        }
        if (mBound) {
            ctx.getApplicationContext().unbindService(this);
            mBound = false;
        }
    }

    public boolean isConnected() {
        return mService != null;
    }

    /**
     * @return the state of the player, IDLE while not bound
     */
    public PlayerHelper.State getCurrentState() {
        return isConnected() ? mService.getCurrentState() : PlayerHelper.State.IDLE;
    }

    public boolean isPlaying() {
        return getCurrentState() == PlayerHelper.State.PLAYING;
    }

    public boolean isConnecting() {
        return getCurrentState() == PlayerHelper.State.CONNECTING;
    }

    public void playStreamItem(int position) {
        if (isConnected()) {
            mService.playStreamItem(position);
        }
    }

    /**
     * Callback of a bound UI: the player events of {@link SimplePlayerServiceCallback} plus the
     * binding itself.
     */
    public static abstract class AbstractPlayerServiceCallback extends SimplePlayerServiceCallback {

        public abstract void onConnect();

        public abstract void onDisconnect();
    }
}

/*
 * Carries play-state changes of the current stream between components through
 * LocalBroadcastManager. sendBroadCast packs a channel's id, name and playing flag into a
 * StreamUpdate under the "data" extra. A registered instance reads that extra back in onReceive
 * and passes it to its weakly held listener. StreamUpdate implements Parcelable so that it can
 * travel as an Intent extra.
 */
package com.ixsavel.radio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixsavel.radio.dto.PlayableItem;

import java.lang.ref.WeakReference;

/**
 * Broadcasts and receives updates about the playing stream.
 */
public class StreamUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "StreamUpdateReceiver";

    /**
     * The update is stored in the "data" extra.
     */
    public static final String INTENT_ACTION_UPDATE_STREAM = "INTENT_ACTION_UPDATE_STREAM";

    private final WeakReference<OnStreamUpdateListener> mListenerRef;

    public StreamUpdateReceiver(OnStreamUpdateListener listener) {
        mListenerRef = new WeakReference<>(listener);
    }

    /**
     * Does nothing when either argument is null, so callers get no signal that a broadcast was
     * skipped. Only the id, the name and the flag are copied from the PlayableItem.
     */
    public static void sendBroadCast(Context context, PlayableItem channel, boolean isPlaying) {
        if (context != null && channel != null) {
            StreamUpdate update = new StreamUpdate(channel.getId(), channel.getName(), isPlaying);
            Intent intent = new Intent(INTENT_ACTION_UPDATE_STREAM);
            intent.putExtra("data", update);
            LocalBroadcastManager
                    .getInstance(context)
                    .sendBroadcast(intent);
            Log.d(TAG, "Sending broadcast with data: " + update);

        }
    }

    public void doRegister(Context context) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_ACTION_UPDATE_STREAM);
        lbm.registerReceiver(this, filter);
    }

    public void doUnregister(Context context) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The callback is skipped when the listener has been collected or when the intent lacks a
        // StreamUpdate under "data".
        WeakReference<OnStreamUpdateListener> listenerRef = mListenerRef;
        if (listenerRef == null) {
            return;
        }

        StreamUpdate data = intent.getParcelableExtra("data");
        OnStreamUpdateListener listener = listenerRef.get();
        if (listener != null && data != null) {
            listener.onStreamUpdate(data);
        }
    }

    /**
     * The constructors are package-private, so code outside this package gets instances only from
     * sendBroadCast broadcasts or from CREATOR.
     */
    public static class StreamUpdate implements Parcelable {
        private final long mId;
        private final String mName;
        private final boolean mIsPlaying;

        StreamUpdate(long id, String name, boolean isPlaying) {
            mId = id;
            mName = name;
            mIsPlaying = isPlaying;
        }

        /**
         * Fields must be read in the order writeToParcel writes them: long, then string, then int.
         * Changing one side without the other corrupts every field after the change.
         */
        StreamUpdate(Parcel in) {
            mId = in.readLong();
            mName = in.readString();
            // The boolean travels as an int written as 1 or 0. Any value other than 1 reads back
            // as false.
            mIsPlaying = in.readInt() == 1;
        }

        @Override
        public int describeContents() {
            // Zero declares that the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(mId);
            dest.writeString(mName);
            dest.writeInt(mIsPlaying ? 1 : 0);
        }

        @Override
        public String toString() {
            return "StreamUpdate{" +
                    "mId=" + mId +
                    ", mName='" + mName + '\'' +
                    ", mIsPlaying=" + mIsPlaying +
                    '}';
        }

        public long getStreamId() {
            return mId;
        }

        public boolean isPlaying() {
            return mIsPlaying;
        }

        /**
         * Parcelable requires this so the framework can rebuild instances. createFromParcel
         * delegates to the Parcel constructor, and newArray only allocates an empty array.
         */
        public static final Creator<StreamUpdate> CREATOR
                = new Creator<StreamUpdate>() {
            public StreamUpdate createFromParcel(Parcel in) {
                return new StreamUpdate(in);
            }

            public StreamUpdate[] newArray(int size) {
                return new StreamUpdate[size];
            }
        };
    }

    /**
     * Interface to get stream updates.
     */
    public interface OnStreamUpdateListener {
        void onStreamUpdate(StreamUpdate data);
    }
}

/*
 * Forwards a broadcast that carries a fragment tag to a single listener. The listener is held only
 * through a weak reference, so this receiver never keeps it alive, and broadcasts that arrive
 * after it is collected are dropped.
 */
package com.ixsavel.radio.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class NavigationReceiver extends BroadcastReceiver {

	public interface OnNavigationListener {
		void onNavigation(String tag);
	}

	public static final String INTENT_ACTION_NOTIFY_FOCUSED = "FOCUSED_FRAGMENT";
	public static final String INTENT_EXTRA_FRAGMENT_TAG = "TAG";

	public NavigationReceiver(OnNavigationListener listener) {
		// Weak so a registered receiver does not hold on to the listener after the listener would
		// otherwise be collected.
		mListenerRef = new WeakReference<>(listener);
	}

	private final WeakReference<OnNavigationListener> mListenerRef;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Null when the intent has no such extra, and the null is still passed on to the listener.
		String tag = intent.getStringExtra(INTENT_EXTRA_FRAGMENT_TAG);
		if (mListenerRef != null) {
			OnNavigationListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onNavigation(tag);
			}
		}
	}
}

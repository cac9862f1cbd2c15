/*
 * Drives an in-screen notification banner found inside a given content view, showing either a
 * host-post message or a running count of new song posts. The constructor looks up the banner's
 * child views and wires its clicks; showNotification, clearNotification and the click handlers
 * then change its visibility and text. Tapping the banner switches it to a loading spinner before
 * forwarding the click, and the close button hides it and resets the count. When no banner layout
 * is found, the public methods do nothing and isVisible returns false.
 */
package com.ixsavel.radio.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;

public final class Notification {

	public enum Type {
		EDITORIAL,
		SONG,
	}

	/**
	 * Immutable event; the one-argument constructor uses a zero count and R.color.white_50 as its
	 * color.
	 */
	public static class NotificationEvent {

		private final int mCount;
		private final Type mType;
		private final int mColor;

		public NotificationEvent(Type type) {
			this(type, 0, R.color.white_50);
		}

		public NotificationEvent(Type type, int count, int color) {
			mCount = count;
			mType = type;
			mColor = color;
		}

		public Type getType() {
			return mType;
		}

		public int getCount() {
			return mCount;
		}

		public int getColor() {
			return mColor;
		}
	}

	private TextView mText;
	private ImageView mIcon;
	private ImageView mCloseIcon;
	private ProgressBar mProgressBar;
	private View mNotificationView;
	/**
	 * Running total of song posts added by SONG events since the last clear.
	 */
	private int mNbrPosts;
	private final StringBuilder mBuilder;
	private String mPostNotificationBaseString;
	/**
	 * True only when the banner layout was found; it guards the public methods against the null
	 * views.
	 */
	private boolean mIsManaging;
	private View.OnClickListener mOnClickListener;

	public Notification(final View contentView, final View.OnClickListener onNotificationClickListener) {
		mNbrPosts = 0;
		mBuilder = new StringBuilder();
		mIsManaging = false;

		if (contentView != null) {
			mPostNotificationBaseString = MtgRadioApplication.getAppContext().getResources()
					.getString(R.string.timeline_notification_post);

			mOnClickListener = onNotificationClickListener;

			mNotificationView = contentView.findViewById(R.id.notification_layout);

			if (mNotificationView != null) {
				mText = (TextView) mNotificationView.findViewById(R.id.notification_text);
				mIcon = (ImageView) mNotificationView.findViewById(R.id.notification_ic_up);
				mCloseIcon = (ImageView) mNotificationView.findViewById(R.id.notification_close_button);
				mProgressBar = (ProgressBar) mNotificationView.findViewById(R.id.notification_progressbar);

				mIsManaging = true;
				mNotificationView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// The spinner replaces the text before the caller's listener runs.
						showLoadingState();
						mOnClickListener.onClick(view);
					}
				});

				mCloseIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						clearNotification();
					}
				});
			} else {
				mIsManaging = false;
				mText = null;
				mIcon = null;
				mProgressBar = null;
			}
		}
	}

	public void showNotification(final NotificationEvent notificationEvent) {
		if (mIsManaging) {
			mNotificationView.setVisibility(View.VISIBLE);
			mText.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);

			switch (notificationEvent.getType()) {
				case EDITORIAL: {
					mNotificationView.setBackgroundColor(notificationEvent.getColor());
					mText.setText(R.string.timeline_notification_post_from_host);
					mIcon.setVisibility(View.VISIBLE);
					break;
				}
				case SONG: {
					// Counts accumulate: SONG events with counts 2 and then 3 show "(5)".
					mNbrPosts += notificationEvent.getCount();
					mNotificationView.setBackgroundColor(notificationEvent.getColor());
					mText.setText(buildNotificationString(mNbrPosts));
					mIcon.setVisibility(View.VISIBLE);
					break;
				}
			}

			// Keeps the shown event on the view, which is also the view passed to the caller's
			// click listener.
			mNotificationView.setTag(notificationEvent);
			setNotificationVisible(true);
		}
	}

	private void setNotificationVisible(final boolean visible) {
		mNotificationView.setVisibility((visible) ? View.VISIBLE : View.GONE);
	}

	public boolean isVisible() {
		return mIsManaging && mNotificationView.getVisibility() == View.VISIBLE;
	}

	private void showLoadingState() {
		mNotificationView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mIcon.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the text's space, so the banner keeps its size while
		// loading.
		mText.setVisibility(View.INVISIBLE);
	}

	public void clearNotification() {
		if (mIsManaging) {
			setNotificationVisible(false);
			// Resetting here makes the next SONG event count from zero.
			mNbrPosts = 0;
		}
	}

	private String buildNotificationString(final int nbrPosts) {
		// The builder is reused across calls, so it is emptied before each message.
		mBuilder.delete(0, mBuilder.length());

		// Append the base string
		mBuilder.append(mPostNotificationBaseString);

		// Append the number of posts above
		mBuilder.append(" ");
		mBuilder.append("(");
		// With a count of 3, the result is the base string followed by " (3)".
		mBuilder.append(nbrPosts);
		mBuilder.append(")");

		return mBuilder.toString();
	}
}

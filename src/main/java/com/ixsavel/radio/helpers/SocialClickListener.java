/*
 * Handles clicks on views tagged with a ViewTag. When the tag has a url and a type, it opens that
 * url in a WebViewDialog and tells the listener the popup is visible; dismissing the dialog
 * reports it hidden again. The dialog loads pages with JavaScript enabled and keeps link
 * navigation inside its WebView. It shows the content once a page finishes loading, and the back
 * key steps through web history before closing.
 */
package com.ixsavel.radio.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ixsavel.radio.R;

public final class SocialClickListener implements View.OnClickListener {

	private static final String TAG = SocialClickListener.class.getSimpleName();
	private final OnSocialPopupVisibilityListener mListener;

	public SocialClickListener(final OnSocialPopupVisibilityListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View view) {
		// The tag must be a ViewTag or null; any other tag type throws ClassCastException.
		ViewTag viewTag = (ViewTag) view.getTag();
		Log.d(TAG, "Social Click with tag: " + viewTag);
		// The type is only checked for presence here and does not change what is opened.
		if (viewTag != null && !TextUtils.isEmpty(viewTag.getUrl()) && viewTag.getType() != null) {
			String url = viewTag.getUrl();
			TagType type = viewTag.getType();
			Context context = view.getContext();

			if (context != null) {
				openWebView(url, context);
				// Reported as true right after the dialog is shown; the dismiss listener later
				// reports false.
				mListener.onSocialPopupVisiblityChanged(true);
			}
		}
	}

	/**
	 * Pairs the tag type with the url that a click should open.
	 */
	public static class ViewTag {
		private final TagType mType;
		private final String mUrl;

		public ViewTag(TagType type, String url) {
			mType = type;
			mUrl = url;
		}

		@Override
		public String toString() {
			return "ViewTag{"
					+ "mType=" + mType
					+ ", mUrl='" + mUrl + '\''
					+ '}';
		}

		TagType getType() {
			return mType;
		}

		String getUrl() {
			return mUrl;
		}
	}

	public enum TagType {
		OTHER, EDITORIAL, ARTIST,
	}

	private void openWebView(final String url, final Context context) {
		WebViewDialog webViewDialog = new WebViewDialog(context, url);
		// Both dismiss() and cancelling by back or an outside touch end up here, so every way of
		// closing reports false.
		webViewDialog.setOnDismissListener(new Dialog.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onSocialPopupVisiblityChanged(false);
				}
			}
		});
		webViewDialog.show();
	}

	public interface OnSocialPopupVisibilityListener {
		void onSocialPopupVisiblityChanged(boolean visible);
	}

	public static class WebViewDialog extends Dialog {

		private final WebView mWebView;

		public WebViewDialog(final Context context, final String url) {
			super(context);
			View contentView = View.inflate(context, R.layout.webview_dialog, null);
			final View webViewContainer = contentView.findViewById(R.id.webviewContainer);
			Button closeButton = (Button) contentView.findViewById(R.id.closeButton);
			mWebView = (WebView) contentView.findViewById(R.id.webView);
			final View progress = contentView.findViewById(R.id.progressBar);
			// Must come before setContentView, which Android requires for window features.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			mWebView.getSettings().setJavaScriptEnabled(true);

			setCanceledOnTouchOutside(true);
			setCancelable(true);
			setContentView(contentView);

			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the url and returning true keeps followed links inside this WebView
					// instead of handing them to another app.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Swaps the progress indicator for the page container each time a page
					// finishes loading.
					progress.setVisibility(View.GONE);
					webViewContainer.setVisibility(View.VISIBLE);
				}
			});

			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			mWebView.requestFocus();
			mWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							// Taking focus on touch lets fields in the page get input focus;
							// returning false still lets the WebView handle the touch itself.
							v.requestFocusFromTouch();
							break;
					}
					return false;
				}
			});

			mWebView.loadUrl(url);
		}

		@Override
		public void onBackPressed() {
			// Back goes to the previous page first and only closes the dialog when there is no web
			// history left.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				super.onBackPressed();
			}
		}
	}
}

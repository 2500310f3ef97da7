package com.tapjoy.sdk.android.publisher;

/**
 * Posted on the activity's handler: applies the pending changes to its views.
 */
final class d implements Runnable {

	final TJCOffersWebView view;

	d(TJCOffersWebView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		TJCOffersWebView.access$2400(this.view);
	}
}

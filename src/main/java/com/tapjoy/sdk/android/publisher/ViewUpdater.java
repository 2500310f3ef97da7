/*
 * Lets TJCOffersWebView.updateViews be posted as a Runnable for the activity captured at
 * construction.
 */
package com.tapjoy.sdk.android.publisher;

/**
 * Posted on the activity's handler: applies the pending changes to its views.
 */
final class ViewUpdater implements Runnable {

	final TJCOffersWebView view;

	ViewUpdater(TJCOffersWebView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		TJCOffersWebView.updateViews(this.view);
	}
}

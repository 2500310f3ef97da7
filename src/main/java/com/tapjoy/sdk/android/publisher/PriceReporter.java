/*
 * Carries one record's values into a Runnable; run() adds the activity's point total and ad flag
 * as they are when it runs, not when it was built, then builds and posts the record.
 */
package com.tapjoy.sdk.android.publisher;

/**
 * Posts one price record to the store server, off the main thread.
 */
final class PriceReporter implements Runnable {

	final TJCOffersWebView view;
	final int type;
	final int coins;
	final int backCoins;
	final int backCount;

	PriceReporter(TJCOffersWebView view, int type, int coins, int backCoins, int backCount) {
		this.view = view;
		this.type = type;
		this.coins = coins;
		this.backCoins = backCoins;
		this.backCount = backCount;
	}

	@Override
	public final void run() {
		// mode 1 for an ad page, else 0
		TJCOffersWebView.postPriceRecord(TJCOffersWebView.buildPriceRecord(this.view, this.type, this.coins,
				this.backCoins, this.backCount, this.view.pointTotal, this.view.isAd ? 1 : 0));
	}
}

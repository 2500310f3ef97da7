/*
 * Stand-in for the offers SDK (an ad and offers service with servers of its own, not rebuilt here):
 * its points notifier, answering a balance request.
 */
package com.tapjoy.sdk.android.publisher;

public interface y {

	void a(String currencyName, int pointTotal);

	void a(String error);
}

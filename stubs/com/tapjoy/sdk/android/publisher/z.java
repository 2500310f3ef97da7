/*
 * Stand-in for the offers SDK (an ad and offers service with servers of its own, not rebuilt here):
 * its spending notifier, answering a spend request.
 */
package com.tapjoy.sdk.android.publisher;

public interface z {

	void b(String currencyName, int pointTotal);

	void b(String error);
}

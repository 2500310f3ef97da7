/*
 * Stand-in for the offers SDK (an ad and offers service with servers of its own, not rebuilt here):
 * its earned-points notifier.
 */
package com.tapjoy.sdk.android.publisher;

public interface ag {

	/** The user earned points. */
	void a(int pointsEarned);
}

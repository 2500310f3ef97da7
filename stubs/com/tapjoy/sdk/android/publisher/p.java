/*
 * Stand-in for the offers SDK (an ad and offers service with servers of its own, not rebuilt here):
 * its video notifier.
 */
package com.tapjoy.sdk.android.publisher;

public interface p {

	/** A video offer is ready. */
	void a();

	/** Video offers failed: 1 no external storage, 2 network error, 3 playback error. */
	void b(int statusCode);

	/** A video finished. */
	void b();
}

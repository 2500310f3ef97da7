/*
 * Stand-in for the offers SDK (an ad and offers service with servers of its own, not rebuilt here):
 * its logger.
 */
package com.tapjoy.sdk.android.publisher;

import android.util.Log;

public final class x {

	private x() {
	}

	public static void a(String tag, String message) {
		Log.i(tag, message);
	}

	public static void b(String tag, String message) {
		Log.e(tag, message);
	}
}

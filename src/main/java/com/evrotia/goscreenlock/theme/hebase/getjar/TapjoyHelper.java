/*
 * Writes a purchased flag into the activity's private "tapjoy" preferences; commit() writes
 * synchronously, so the flag can be read back as soon as the method returns.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the theme's purchase in shared preferences.
 */
public final class TapjoyHelper {

	private final Activity activity;

	public TapjoyHelper(Activity activity) {
		this.activity = activity;
	}

	/** Records that this theme was bought. */
	public void markPurchased() {
		this.activity.getSharedPreferences("tapjoy", Context.MODE_PRIVATE).edit()
				.putBoolean("purchased", true).commit();
	}
}

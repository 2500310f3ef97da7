/*
 * Reports whether there is an active network that is connected; with no active network
 * getActiveNetworkInfo gives null, which yields false instead of throwing.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

	private NetworkUtils() {
	}

	/** Whether the active network is connected. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

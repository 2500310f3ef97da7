/*
 * Screen values kept in statics for other classes to set and read; init() caches the display
 * density for dp(), which uses 1 until init has run.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar;

import android.content.Context;

/**
 * Screen size and density, shared by the lock-screen views.
 */
public final class ScreenUtil {

	public static int width = 0; // 屏幕宽度, set by RootView
	public static int height = 0; // 屏幕高度, set by RootView
	public static boolean paused = false;

	private static float density = 1f;

	private ScreenUtil() {
	}

	/** Keeps the display density for dp(). */
	public static void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	/** The platform's status bar height in px, or 0 where it has none. */
	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier gives 0 for a missing resource, so no size is looked up then.
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/** dp to px. */
	public static int dp(float dp) {
		// Adding 0.5 before the cast rounds to nearest: at density 1.5, dp(3) is (int)(4.5 + 0.5)
		// = 5.
		return (int) (dp * density + 0.5f);
	}
}

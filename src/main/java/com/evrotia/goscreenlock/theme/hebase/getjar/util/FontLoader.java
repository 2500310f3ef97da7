/*
 * Builds a Typeface from assets by appending ".ttf" to name, so "clock" loads assets/clock.ttf.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the fonts kept in assets/ as name.ttf.
 */
public final class FontLoader {

	private FontLoader() {
	}

	public static Typeface load(Context context, String name) {
		return Typeface.createFromAsset(context.getAssets(), name + ".ttf");
	}
}

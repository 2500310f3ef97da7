/*
 * A lazily created singleton that decodes drawable resources; every getInstance call swaps in the
 * caller's Resources, so load() reads through whichever context asked last.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes the theme's drawables.
 */
public final class BitmapLoader {

	private static BitmapLoader instance = null;

	private Resources resources = null;

	private BitmapLoader() {
	}

	/** The shared loader, reading from the given context's resources. */
	public static synchronized BitmapLoader getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapLoader();
		}
		instance.resources = context.getResources();
		return instance;
	}

	/**
	 * Options go straight to BitmapFactory, so null decodes with defaults; the result is null when
	 * the data cannot be decoded.
	 */
	public Bitmap load(int resId, BitmapFactory.Options options) {
		return BitmapFactory.decodeResource(this.resources, resId, options);
	}
}

/*
 * Stand-in: TJCOffersWebView.e hides the code's own strings behind Cipher.decrypt. No decoder is
 * written for them, so decrypt hands the value back as given.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar;

public final class Cipher {

	private Cipher() {
	}

	/**
	 * Returns value unchanged and never reads key, so every caller gets back exactly the string it
	 * passed in.
	 */
	public static String decrypt(String value, String key) {
		return value;
	}
}

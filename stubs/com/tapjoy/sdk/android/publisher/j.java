/*
 * Stand-in for the offers SDK (an ad and offers service with servers of its own, not rebuilt here):
 * its connection and video settings, as plain values. Video offers are off.
 */
package com.tapjoy.sdk.android.publisher;

public final class j {

	private static final j instance = new j();

	private j() {
	}

	/** The SDK's connection. */
	public static j a() {
		return instance;
	}

	/** Connects again; the stand-in has no server. */
	public void b() {
		x.a("j", "connect");
	}

	/** Whether video offers are on. */
	public static boolean k() {
		return false;
	}

	/** The connection type, "wifi" or "mobile". */
	public static String g() {
		return "wifi";
	}

	/** Whether videos may stream on mobile. */
	public static boolean j() {
		return false;
	}

	/** The video offer ids. */
	public static String f() {
		return "";
	}

	/** The client package. */
	public static String h() {
		return "";
	}
}

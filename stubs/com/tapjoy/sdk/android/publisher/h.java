/*
 * Stand-in for the offers SDK (an ad and offers service with servers of its own, not rebuilt here):
 * its points service. The balance is kept here, starts at 0 and is raised only by award(), a call
 * for tests.
 */
package com.tapjoy.sdk.android.publisher;

public final class h {

	static final String CURRENCY = "points";

	private static final h instance = new h();
	private static int balance = 0;
	private static ag earnedNotifier = null;

	private h() {
	}

	/** The SDK's instance. */
	public static h a() {
		return instance;
	}

	public static synchronized void a(ag notifier) {
		earnedNotifier = notifier;
	}

	/** The stand-in has no videos, so the video notifier is never called. */
	public static void a(p notifier) {
	}

	/** Answers with the points balance. */
	public static synchronized void a(y notifier) {
		notifier.a(CURRENCY, balance);
	}

	/** Spends amount points when the balance covers it. */
	public static synchronized void a(int amount, z notifier) {
		if (balance >= amount) {
			balance -= amount;
			notifier.b(CURRENCY, balance);
		} else {
			notifier.b("Balance " + balance + " is below " + amount);
		}
	}

	/** For tests only: adds points and tells the earned-points notifier. */
	public static synchronized void award(int points) {
		balance += points;
		if (earnedNotifier != null) {
			earnedNotifier.a(points);
		}
	}
}

/*
 * Turns every broadcast it receives, whatever its action, into an empty message 0 on the
 * ClockView's timeHandler, so the clock's own work runs on that handler's thread.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each ACTION_TIME_TICK on to the clock's handler, which moves the hands.
 */
final class TimeTickReceiver extends BroadcastReceiver {

	final ClockView clockView;

	TimeTickReceiver(ClockView clockView) {
		this.clockView = clockView;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		this.clockView.timeHandler.sendEmptyMessage(0);
	}
}

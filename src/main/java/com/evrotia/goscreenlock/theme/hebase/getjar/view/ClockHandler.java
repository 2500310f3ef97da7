/*
 * Handler that recomputes its ClockView's hands on every message it receives, ignoring what the
 * message holds.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar.view;

import android.os.Handler;
import android.os.Message;

final class ClockHandler extends Handler {

	final ClockView clockView;

	ClockHandler(ClockView clockView) {
		this.clockView = clockView;
	}

	@Override
	public final void handleMessage(Message msg) {
		this.clockView.updateHands();
	}
}

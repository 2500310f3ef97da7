/*
 * Runnable that, on the thread it runs on, sleeps two seconds and prints the stack trace if
 * interrupted during the wait.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar.view;

final class DelayTask implements Runnable {

	final RootView rootView;
	
	DelayTask(RootView rootView) {
		this.rootView = rootView;
	}
	
	@Override
	public final void run() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}

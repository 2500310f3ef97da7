/*
 * Runs the animation loop: about every 50 ms it cycles the root view's counter through 0..100,
 * calls update on each Animatable, and posts a redraw.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar.view;

import com.evrotia.goscreenlock.theme.hebase.getjar.view.anim.Animatable;

final class UpdateLoop implements Runnable {

	final RootView rootView;
	
	UpdateLoop(RootView rootView) {
		this.rootView = rootView;
	}
	
	@Override
	public final void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				rootView.frameCount += 1;
				if (rootView.frameCount > 100) {
					rootView.frameCount = 0;
				}
				for (Animatable animatable : rootView.updatables) {
					animatable.update();
				}
				rootView.postInvalidate();
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that sleep cleared, so that the loop condition stops
				// the loop.
				Thread.currentThread().interrupt();
				e.printStackTrace();
			}
		}
	}

}

package com.evrotia.goscreenlock.theme.hebase.getjar.view.anim;

/**
 * Provide animation interface.
 */
public interface Animatable {
	/**
	 * Update the animation state.
	 */
	void update();
}

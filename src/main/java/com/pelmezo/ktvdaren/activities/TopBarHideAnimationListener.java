/*
 * Clears SingleImageBrowseActivity's isAnimating flag when the top bar's slide ends; the three
 * other callbacks do nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.animation.Animation;

/**
 * Ends the top bar's slide in SingleImageBrowseActivity, so the next tap on the image can start
 * the opposite slide.
 */
class TopBarHideAnimationListener implements Animation.AnimationListener {

	final SingleImageBrowseActivity activity;

	TopBarHideAnimationListener(SingleImageBrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The listener never sets the flag; it is only cleared here, once the slide has finished.
		activity.isAnimating = false;
	}
}

/*
 * Keeps the shifter's animating flag true for the length of a forward turn, then passes
 * getFrontView() to the shifter's centerItemListener when one is set.
 */
package com.pelmezo.ktvdaren.wear.view;

import android.view.animation.Animation;

/**
 * Marks the shifter busy while it turns forward, then tells its listener which child is in front.
 */
class NextAnimationListener implements Animation.AnimationListener {
	final TriViewShifter shifter;

	NextAnimationListener(TriViewShifter shifter) {
		this.shifter = shifter;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		shifter.animating = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The flag is cleared before the callback, so the shifter no longer reads as busy while
		// the listener runs.
		shifter.animating = false;
		if (shifter.centerItemListener != null) {
			shifter.centerItemListener.onCenterItem(shifter.getFrontView());
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

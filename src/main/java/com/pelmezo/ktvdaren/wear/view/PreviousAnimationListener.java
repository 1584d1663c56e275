/*
 * Does the same as the forward listener, for a backward turn: the shared animating flag stays true
 * while the turn runs, and the front index is reported at the end if a listener is set.
 */
package com.pelmezo.ktvdaren.wear.view;

import android.view.animation.Animation;

/**
 * Marks the shifter busy while it turns back, then tells its listener which child is in front.
 */
class PreviousAnimationListener implements Animation.AnimationListener {
	final TriViewShifter shifter;

	PreviousAnimationListener(TriViewShifter shifter) {
		this.shifter = shifter;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		shifter.animating = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		shifter.animating = false;
		if (shifter.centerItemListener != null) {
			shifter.centerItemListener.onCenterItem(shifter.getFrontView());
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

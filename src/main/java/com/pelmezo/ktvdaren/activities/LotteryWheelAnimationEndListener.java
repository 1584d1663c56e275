/*
 * Animation listener that acts only when its animation ends, asking the owner's wheelActivity to
 * show the result for the owner's index; start and repeat are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.animation.Animation;

/**
 * Runs when the coin has landed after the wheel stopped, and shows the prize that was won.
 */
class LotteryWheelAnimationEndListener implements Animation.AnimationListener {

	final LotteryWheelAnimationListener owner;

	LotteryWheelAnimationEndListener(LotteryWheelAnimationListener owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// index is read when the animation ends, not when the listener is built, so the owner's
		// value at that moment decides the prize shown.
		owner.wheelActivity.showResult(owner.index);
	}
}

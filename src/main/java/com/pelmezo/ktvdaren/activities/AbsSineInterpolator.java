/*
 * Maps animation progress x to |sin(2πx)|, so the value rises to 1 and falls back to 0 twice per
 * run; for example, x = 0.25 gives 1.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.animation.Interpolator;

class AbsSineInterpolator implements Interpolator {
	
	final LotteryWheelAty wheelActivity;
	
	
	AbsSineInterpolator(LotteryWheelAty wheelActivity) {
		this.wheelActivity = wheelActivity;
	}

	@Override
	public float getInterpolation(float input) {
		return (float) Math.abs(Math.sin(2 * Math.PI * input));
	}

}

/*
 * Attached to the panel's closing animation; the frame stays visible while the animation plays and
 * is hidden only at its end, together with the keyboard.
 */
package com.pelmezo.ktvdaren.intergral;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of the panel's closing animation: the dim frame is hidden and stops taking taps, and the
 * keyboard closes.
 */
class HidePopupListener implements Animation.AnimationListener {
	final IntegralReciveDetailAty owner;

	HidePopupListener(IntegralReciveDetailAty activity) {
		this.owner = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.popupFrame.setVisibility(View.INVISIBLE);
		owner.popupFrame.setClickable(false);
		owner.hideKeyboard();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

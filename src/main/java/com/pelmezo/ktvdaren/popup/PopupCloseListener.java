package com.pelmezo.ktvdaren.popup;

import android.view.animation.Animation;

/**
 * Dismisses the popup when its out animation ends.
 */
final class PopupCloseListener implements Animation.AnimationListener {
	final AnimatedPopup popup;

	PopupCloseListener(AnimatedPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (popup.closing && popup.isShowing()) {
			popup.dismiss();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

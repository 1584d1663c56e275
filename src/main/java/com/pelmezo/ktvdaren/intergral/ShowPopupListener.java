/*
 * Animation listener for the detail activity's action panel. When the opening animation ends, it
 * opens the soft keyboard on the count field, but only if the panel was opened by the use action.
 */
package com.pelmezo.ktvdaren.intergral;

import android.view.animation.Animation;

import com.pelmezo.ktvdaren.R;

/**
 * End of the panel's opening animation: for a use, the keyboard opens on the count field.
 */
class ShowPopupListener implements Animation.AnimationListener {
	final IntegralReciveDetailAty owner;
	final int actionId;

	ShowPopupListener(IntegralReciveDetailAty activity, int actionId) {
		this.owner = activity;
		this.actionId = actionId;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Other actions open the panel without the keyboard; the 200 is passed on as the delay
		// argument of showKeyboardDelayed.
		if (actionId == R.id.use) {
			owner.showKeyboardDelayed(200, owner.inputEdit);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

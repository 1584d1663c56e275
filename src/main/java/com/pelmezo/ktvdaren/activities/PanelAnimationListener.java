/*
 * Tracks a running panel animation on the activity. animationSkipped is true from start to end,
 * and at the end the present image's bitmap and background are both cleared.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.animation.Animation;

class PanelAnimationListener implements Animation.AnimationListener {
	final MyFavoratePlaySongActivity activity;

	PanelAnimationListener(MyFavoratePlaySongActivity myfavoratePlaySongActivity) {
		super();
		activity = myfavoratePlaySongActivity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.animationSkipped = false;
		activity.presentImage.setImageBitmap(null);
		activity.presentImage.setBackgroundDrawable(null);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.animationSkipped = true;
	}
}

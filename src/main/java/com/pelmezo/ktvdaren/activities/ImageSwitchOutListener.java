/*
 * Acts only at the end of the switcher's fade-out, freeing the covers that are no longer
 * displayed.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.animation.Animation;

/**
 * Frees the cover that has just faded out of MyFavoratePlaySongActivity's image switcher: once the
 * fade-out ends, every child but the displayed one drops and recycles its bitmap, under coverLock
 * like the other cover work.
 */
class ImageSwitchOutListener implements Animation.AnimationListener {

	final MyFavoratePlaySongActivity activity;

	ImageSwitchOutListener(MyFavoratePlaySongActivity activity) {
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
		// Takes coverLock, so the recycling cannot overlap other cover work that holds the same
		// lock.
		synchronized (activity.coverLock) {
			activity.recycleOtherBitmaps();
		}
	}
}

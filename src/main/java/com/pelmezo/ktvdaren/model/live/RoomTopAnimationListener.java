/*
 * Listens to the switcher animations of a LiveRoomTopView and acts only when one ends.
 */
package com.pelmezo.ktvdaren.model.live;

import android.view.animation.Animation;

/**
 * Once a cover has faded out of the switcher, its bitmap is recycled; only the cover now shown
 * keeps its bitmap.
 */
class RoomTopAnimationListener implements Animation.AnimationListener {

	final LiveRoomTopView roomTopView;

	RoomTopAnimationListener(LiveRoomTopView view) {
		roomTopView = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The index of the displayed child tells clearImages which cover to keep.
		roomTopView.clearImages(roomTopView.mIsImgs.getDisplayedChild());
	}
}

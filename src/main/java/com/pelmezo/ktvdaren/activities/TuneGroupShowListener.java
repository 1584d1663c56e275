/*
 * Resizes RecordingAty's preview once the tune group's slide-in has finished and the group sits in
 * its final place.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.animation.Animation;

/**
 * Ends the slide-in of RecordingAty's tune group: the blurred preview then grows to cover the
 * operates bar and the tune group together.
 */
class TuneGroupShowListener implements Animation.AnimationListener {

	final RecordingAty activity;

	TuneGroupShowListener(RecordingAty activity) {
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
		// computeTuneHeights has to run first, because setPreviewHeight is given the tuneHeight it
		// refreshes.
		activity.computeTuneHeights();
		activity.setPreviewHeight(activity.tuneHeight);
	}
}

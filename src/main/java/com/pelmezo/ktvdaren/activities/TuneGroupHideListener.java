/*
 * Sets RecordingAty's tune group to GONE when its slide-out animation ends, so the group stops
 * taking layout space.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the slide-out of RecordingAty's tune group by removing the group from the layout.
 */
class TuneGroupHideListener implements Animation.AnimationListener {

	final RecordingAty activity;

	TuneGroupHideListener(RecordingAty activity) {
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
		// Done at the end rather than the start, so the slide stays visible while it plays.
		activity.tuneGroupLayout.setVisibility(View.GONE);
	}
}

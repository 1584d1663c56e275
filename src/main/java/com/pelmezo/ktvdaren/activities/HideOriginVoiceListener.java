/*
 * Listens on the origin-voice row's fade-out and hides the row when it ends; only the end event
 * does anything.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the fade-out of RecordingAty's origin-voice row by hiding the row; it keeps its place
 * (INVISIBLE), as when the panel is not shown and the row is hidden at once.
 */
class HideOriginVoiceListener implements Animation.AnimationListener {

	final RecordingAty activity;

	HideOriginVoiceListener(RecordingAty activity) {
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
		// Set only once the animation has ended, so the fade stays visible to the end.
		activity.originVoiceLayout.setVisibility(View.INVISIBLE);
	}
}

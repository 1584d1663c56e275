/*
 * Finishes BBSSectionDetailActivity when its back icon is tapped; the listener holds the activity
 * it was built for.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.view.View;

/**
 * The back icon closes the section screen.
 */
class BackClickListener implements View.OnClickListener {

	final BBSSectionDetailActivity activity;

	BackClickListener(BBSSectionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

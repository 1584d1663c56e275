/*
 * Click listener that closes the about activity by calling finish.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class MoreAboutBackClickListener implements View.OnClickListener {

	final NewMoreAboutActivity activity;

	MoreAboutBackClickListener(NewMoreAboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

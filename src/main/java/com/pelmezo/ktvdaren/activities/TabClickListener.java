package com.pelmezo.ktvdaren.activities;

import android.view.View;

/**
 * Click handler that switches to tab 0.
 */
class TabClickListener implements View.OnClickListener {

	final DiangeTabActivityStyle2 activity;

	TabClickListener(DiangeTabActivityStyle2 a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.selectTab(0);
	}

}

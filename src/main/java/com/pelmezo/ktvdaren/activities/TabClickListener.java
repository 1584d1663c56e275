package com.pelmezo.ktvdaren.activities;

import android.view.View;

/**
 * Click handler of the search box mask: opens the pinyin search screen at once.
 */
class TabClickListener implements View.OnClickListener {

	final DiangeTabActivityStyle2 activity;

	TabClickListener(DiangeTabActivityStyle2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.runDelayed(0);
	}

}

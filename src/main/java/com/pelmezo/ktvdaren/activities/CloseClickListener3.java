/*
 * Click handler for the more-list screen that finishes its activity, whichever view was clicked.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class CloseClickListener3 implements View.OnClickListener {
	final RecommendMoreListActivity activity;

	CloseClickListener3(RecommendMoreListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

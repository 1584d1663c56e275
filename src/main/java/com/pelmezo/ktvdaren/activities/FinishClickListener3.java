/*
 * Click listener that closes the medal detail activity by calling finish.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class FinishClickListener3 implements View.OnClickListener {

	final DetailMedalActivity activity;

	FinishClickListener3(DetailMedalActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

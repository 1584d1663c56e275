/*
 * Click handler that closes the notification activity, whichever view was clicked.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class FinishClickListener4 implements View.OnClickListener {

	final IMNotificationActivity activity;
	
	FinishClickListener4(IMNotificationActivity pActivity) {
		super();
		this.activity = pActivity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}

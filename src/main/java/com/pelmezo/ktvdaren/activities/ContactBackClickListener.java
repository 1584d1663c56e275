/*
 * Click handler that asks the feedback contact activity to close through its own closeActivity
 * method.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class ContactBackClickListener implements View.OnClickListener {
	final TDUmengFbContactActivity activity;

	ContactBackClickListener(TDUmengFbContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.closeActivity();
	}
}

/*
 * Click handler that finishes the feedback conversation activity.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final TDConversationActivity activity;

	FinishClickListener(TDConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}

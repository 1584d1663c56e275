/*
 * Click listener that runs a new SendReplyTask(true) on LeaveMsgDetailsAty through
 * runWhenLoggedIn.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.view.View;

class FetchClickListener implements View.OnClickListener {

	final LeaveMsgDetailsAty activity;

	FetchClickListener(LeaveMsgDetailsAty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.runWhenLoggedIn(activity.new SendReplyTask(true), activity);
	}

}

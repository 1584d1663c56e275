/*
 * Click listener that closes the LeaveMsgDetailsAty it was built with by calling finish.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final LeaveMsgDetailsAty activity;

	CloseClickListener(LeaveMsgDetailsAty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}

/*
 * Footer click handler for the notification list that loads more only in footer status 2.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

	final IMNotificationActivity activity;
	
	RefreshClickListener(IMNotificationActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int status = activity.footerView.getStatus();
		switch (status) {
		// Any other status is ignored, so clicks then start no request.
		case 2:
			activity.loadMore();
			activity.footerView.showLoading();
			break;

		default:
			break;
		}
	}
}

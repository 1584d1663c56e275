/*
 * Footer click handler for the invited list. Only in footer status 2 does it show the spinner and
 * request more data in mode 1; in any other status a click does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class InvitedFooterClickListener implements View.OnClickListener {
	final ChorusInvitedActivity activity;

	InvitedFooterClickListener(ChorusInvitedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ListFooterLoadView view = (ListFooterLoadView) v;
		switch (view.getStatus()) {
		case 2:
			view.showLoading();
			activity.adapter.requestData(null, 1);
			break;
		default:
			break;
		}
	}

}

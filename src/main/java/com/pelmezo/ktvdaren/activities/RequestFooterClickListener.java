/*
 * Footer click handler for the chorus request list. Only in footer status 2 does it show the
 * spinner and load more in mode 1; in any other status a click does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class RequestFooterClickListener implements View.OnClickListener {
	final ChorusRequestActivity activity;

	RequestFooterClickListener(ChorusRequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ListFooterLoadView view = (ListFooterLoadView) v;
		switch (view.getStatus()) {
		case 2:
			view.showLoading();
			activity.adapter.loadPage(null, 1);
			break;
		default:
			break;
		}
	}
	
}

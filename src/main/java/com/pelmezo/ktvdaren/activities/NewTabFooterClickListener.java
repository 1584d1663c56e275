/*
 * Footer click handler for the new chorus tab. When the activity's footer is in status 2, it
 * requests more data in mode 1; in any other status the click is ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class NewTabFooterClickListener implements View.OnClickListener {
	final ChorusNewTabActivity activity;

	NewTabFooterClickListener(ChorusNewTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ListFooterLoadView view = (ListFooterLoadView) v;
		int status = view.getStatus();
		switch (activity.footerView.getStatus()) {
		case 2:
			activity.adapter.loadChorusPage(null, 1);
			break;
		default:
			break;
		}
	}
}

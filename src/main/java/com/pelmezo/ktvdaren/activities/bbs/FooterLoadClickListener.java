/*
 * Handles taps on the message list footer. When the footer reports status 2, it switches the
 * footer to its loading state and asks the adapter for the next page (mode 1). Taps in any other
 * status are ignored.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

/**
 * 点击最后一行，载入更多数据类
 */
class FooterLoadClickListener implements View.OnClickListener {

	final BBSMessageActivity activity;
	
	FooterLoadClickListener(BBSMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The clicked view must be the ListFooterLoadView itself, or this cast throws.
		ListFooterLoadView footer = (ListFooterLoadView) v;

		switch (footer.getStatus()) {
		case 2:

			footer.showLoading();

			activity.adapter.requestMessages(null, 1);
			break;

		default:
			break;
		}
	}
}

/*
 * Retries the next page (action 1) from the footer and shows its loading state first; taps in any
 * other footer status do nothing.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.view.View;

/**
 * A tap on the footer after a failed page (status 2) loads the next page again.
 */
class LoadMoreClickListener implements View.OnClickListener {

	final BBSSectionDetailActivity activity;

	LoadMoreClickListener(BBSSectionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.footerView.getStatus() == 2) {
			activity.footerView.showLoading();
			// No completion runnable is given, so nothing runs after this load ends.
			activity.adapter.loadPage(null, 1);
		}
	}
}

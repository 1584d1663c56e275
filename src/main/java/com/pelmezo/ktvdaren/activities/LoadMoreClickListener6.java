/*
 * Footer click handler for the more-list screen. Only when the footer's status is 2 does it switch
 * the footer to loading and ask the adapter for a mode 1 page with no callback.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class LoadMoreClickListener6 implements View.OnClickListener {
	final RecommendMoreListActivity activity;

	LoadMoreClickListener6(RecommendMoreListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ListFooterLoadView footer = (ListFooterLoadView) v;
		if (footer.getStatus() == 2) {
			footer.showLoading();
			activity.adapter.loadPage(null, 1);
		}
	}
}

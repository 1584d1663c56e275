/*
 * Footer click handler: when the footer's status is 2, it shows the loading view and asks the
 * adapter to append the next page. Other statuses ignore the tap.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class SongRankFooterClickListener implements View.OnClickListener {
	final SongRankhistoryNewTabActivity activity;

	SongRankFooterClickListener(SongRankhistoryNewTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ListFooterLoadView footer = (ListFooterLoadView) v;
		if (footer.getStatus() == 2) {
			footer.showLoading();
			activity.adapter.loadPage(null, SongRankhistoryNewTabActivity.RankAdapter.LOADMODE_APPEND);
		}
	}
}

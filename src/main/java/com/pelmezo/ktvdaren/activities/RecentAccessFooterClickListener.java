/*
 * Lets a tap on the footer of the recent-visits list retry loading. When the footer is in its
 * retry state, it shows a spinner and requests the activity's current page again, 20 rooms per
 * page.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

/**
 * 点击到底部
 */
/* package */class RecentAccessFooterClickListener implements View.OnClickListener {

	final RecentAccessAty activity;

	RecentAccessFooterClickListener(final RecentAccessAty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ListFooterLoadView ft = (ListFooterLoadView) v;

		// only status 2 lets the footer retry the load
		if (ft.getStatus() == 2) {
			ft.showLoading();
			activity.requestRooms(null, activity.getPageIndex(), 20);
		}
	}

}

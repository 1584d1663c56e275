/*
 * The clicked view must be the ListFooterLoadView itself. A tap in any other status, or before the
 * activity's searchAdapter exists, is ignored; a retry shows loading and searches the activity's
 * current keyword.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

/**
 * Footer of the area search list: after a failed search (status 2) a tap runs the search again.
 */
class AreaSearchFooterListener implements View.OnClickListener {
	final AreaSearchActivity activity;

	AreaSearchFooterListener(AreaSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ListFooterLoadView footer = (ListFooterLoadView) v;
		if (footer.getStatus() == 2 && activity.searchAdapter != null) {
			footer.showLoading();
			activity.searchAdapter.searchLocations(activity.keyword);
		}
	}
}

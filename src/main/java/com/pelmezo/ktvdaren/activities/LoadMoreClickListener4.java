/*
 * Click handler that shows the loading state and requests the next member page unless a load is
 * already running.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class LoadMoreClickListener4 implements View.OnClickListener {

	final IMGroupMemberSearchActivity activity;
	
	LoadMoreClickListener4(IMGroupMemberSearchActivity pAct) {
		super();
		activity = pAct;
	}

	@Override
	public void onClick(View v) {
		ListFooterLoadView tmpV = (ListFooterLoadView)v;
		// Clicks while loading are ignored, so repeated taps do not start duplicate requests.
		if (!tmpV.isLoading()) {
			((ListFooterLoadView)v).showLoading();
			activity.memberAdapter.requestMembers(null, 1);
		}
	}
}

/*
 * Footer click handler for the member search list that loads the next page only when the footer is
 * in status 2 or 3 and sits at the bottom of the pull container.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class FooterLoadClickListener4 implements View.OnClickListener {

	final IMGroupMemberSearchActivity activity;
	
	FooterLoadClickListener4(IMGroupMemberSearchActivity pAct) {
		super();
		activity = pAct;
	}

	@Override
	public void onClick(View v) {
		final ListFooterLoadView footerV = (ListFooterLoadView)v;
		int footerS = footerV.getStatus();
		// Example: with a container 800 px high, a footer whose bottom is at 790 is ignored and
		// one at 800 or below it triggers loading.
		if ((footerS == 2 || footerS == 3) && (footerV.getBottom() >= activity.pullContainer.getHeight())) {
			((ListFooterLoadView)v).showLoading();
			// Mode 1 asks for the next page to be appended rather than replacing the list.
			activity.memberAdapter.requestMembers(null, 1);
		}
	}
}

/*
 * Footer tap handler for the section list. In status 2 it requests the next page of sections (mode
 * 1) and shows the footer's loading state; other statuses are ignored.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.view.View;

/**
 * FooterView被点击
 */
class SectionFooterClickListener implements View.OnClickListener {

	final BBSSectionActivity activity;
	
	SectionFooterClickListener(BBSSectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (activity.footerView.getStatus()) {
		case 2:

			activity.adapter.requestSections(null, 1);

			activity.footerView.showLoading();

			break;
		}
	}
}

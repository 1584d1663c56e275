/*
 * Lets the record list's footer act as a next-page and retry button, calling the adapter's
 * loadRecords in mode 1 to append.
 */
package com.pelmezo.ktvdaren.intergral;

import android.view.View;

/**
 * Footer tap: loads the next page of records when the footer is idle, or again after a failure.
 */
class FooterClickListener implements View.OnClickListener {
	final IntegralReciveDetailAty owner;

	FooterClickListener(IntegralReciveDetailAty activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		int status = owner.footerView.getStatus();
		if (status == 0 || status == 2) {
			owner.footerView.showLoading();
			owner.adapter.loadRecords(null, 1);
		}
	}
}

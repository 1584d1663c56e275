/*
 * Checks for footer status 0 and an existing adapter, shows the footer's loading state, then
 * appends the next page through loadRecords in mode 1.
 */
package com.pelmezo.ktvdaren.intergral;

import com.pelmezo.ktvdaren.model.PullToRefreshListView;

/**
 * Pull events of the record list: pulling up at the bottom loads the next page when the footer is
 * idle.
 */
class ListCallbacks implements PullToRefreshListView.OnRefreshListener {
	final IntegralReciveDetailAty owner;

	ListCallbacks(IntegralReciveDetailAty activity) {
		this.owner = activity;
	}

	@Override
	public void onLoadMore() {
		if (owner.footerView.getStatus() == 0 && owner.adapter != null) {
			owner.footerView.showLoading();
			owner.adapter.loadRecords(null, 1);
		}
	}
}

/*
 * Uses the same check as the record list: with footer status 0 and an adapter present, the footer
 * shows loading and loadPage in mode 1 appends the next page.
 */
package com.pelmezo.ktvdaren.intergral;

import com.pelmezo.ktvdaren.model.PullToRefreshListView;

/**
 * Pull events of the received-gift list: pulling up at the bottom loads the next page when the
 * footer is idle.
 */
class ReciveGiftListCallbacks implements PullToRefreshListView.OnRefreshListener {
	final IntegralReciveGiftAty owner;

	ReciveGiftListCallbacks(IntegralReciveGiftAty activity) {
		this.owner = activity;
	}

	@Override
	public void onLoadMore() {
		if (owner.footerView.getStatus() == 0 && owner.adapter != null) {
			owner.footerView.showLoading();
			owner.adapter.loadPage(null, 1);
		}
	}
}

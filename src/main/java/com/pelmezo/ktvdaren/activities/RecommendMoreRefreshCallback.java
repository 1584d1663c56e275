/*
 * Posted once a recommend-more load ends, it tells the list that pull-to-refresh has completed.
 */
package com.pelmezo.ktvdaren.activities;

/**
 * 下拉刷新完成
 * 
 */
/* package */class RecommendMoreRefreshCallback implements Runnable {

	final RecommendMoreRefresher refresher;

	RecommendMoreRefreshCallback(final RecommendMoreRefresher refresher) {
		this.refresher = refresher;
	}

	@Override
	public void run() {
		refresher.activity.listView.onRefreshComplete();
	}

}

/*
 * Completion callback that ends the more-list's pull-to-refresh, reached through its loader's
 * activity.
 */
package com.pelmezo.ktvdaren.activities;

class RecommendMoreRefreshRunnable implements Runnable {
	final RecommendMoreLoadRunnable loader;

	RecommendMoreRefreshRunnable(RecommendMoreLoadRunnable loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		loader.activity.listView.onRefreshComplete();
	}
}

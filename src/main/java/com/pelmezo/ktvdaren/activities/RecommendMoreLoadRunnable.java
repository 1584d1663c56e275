/*
 * Pull-to-refresh action for the more-list screen. It reloads in mode 0 and passes a
 * RecommendMoreRefreshRunnable that ends the refresh animation.
 */
package com.pelmezo.ktvdaren.activities;

class RecommendMoreLoadRunnable implements Runnable {
	final RecommendMoreListActivity activity;

	RecommendMoreLoadRunnable(RecommendMoreListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Runnable onDone = new RecommendMoreRefreshRunnable(this);
		activity.adapter.loadPage(onDone, 0);
	}
}

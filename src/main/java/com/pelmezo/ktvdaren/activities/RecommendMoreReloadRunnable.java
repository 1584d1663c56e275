/*
 * Reloads the more-list in mode 0 with no completion callback, which replaces the adapter's songs
 * on success.
 */
package com.pelmezo.ktvdaren.activities;

class RecommendMoreReloadRunnable implements Runnable {
	final RecommendMoreListActivity activity;

	RecommendMoreReloadRunnable(RecommendMoreListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adapter.loadPage(null, 0);
	}
}

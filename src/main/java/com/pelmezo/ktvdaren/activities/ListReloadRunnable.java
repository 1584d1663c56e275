/*
 * Pull-to-refresh action for the recommend tab. It re-requests the list with the flag set and
 * ListRefreshRunnable4 as completion, then reloads the ads.
 */
package com.pelmezo.ktvdaren.activities;

class ListReloadRunnable implements Runnable {
	final RecommendTabActivity activity;
	
	ListReloadRunnable(RecommendTabActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		Runnable done = new ListRefreshRunnable4(this);
		activity.requestRecommendList(done, true);
		activity.loadAds();
	}
}

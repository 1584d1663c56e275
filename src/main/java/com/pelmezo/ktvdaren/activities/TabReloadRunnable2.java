/*
 * Reloads the recommend tab with no completion callback and the flag off, then reloads the ads.
 */
package com.pelmezo.ktvdaren.activities;

class TabReloadRunnable2 implements Runnable {
	final RecommendTabActivity activity;
	
	TabReloadRunnable2(RecommendTabActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.requestRecommendList(null, false);
		activity.loadAds();
	}
}

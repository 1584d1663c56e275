package com.pelmezo.ktvdaren.activities;

/**
 * Starts the daily check-in on the tab activity.
 */
class TabActivityRefreshRunnable implements Runnable {
	final RecommendTabActivity activity;
	
	TabActivityRefreshRunnable(RecommendTabActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.checkIn();
	}
}

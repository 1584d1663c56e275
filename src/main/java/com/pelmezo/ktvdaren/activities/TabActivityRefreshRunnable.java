package com.pelmezo.ktvdaren.activities;

/**
 * Runs the runnable the tab activity has queued.
 */
class TabActivityRefreshRunnable implements Runnable {
	final RecommendTabActivity activity;
	
	TabActivityRefreshRunnable(RecommendTabActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.takePendingRunnable();
	}
}

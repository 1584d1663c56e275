/*
 * Runs the adapter's replacing load with no completion runnable, so nothing else runs after the
 * first page arrives.
 */
package com.pelmezo.ktvdaren.activities.bbs;

/**
 * First load of a section's topics, posted from onResume.
 */
class InitialLoadRunnable2 implements Runnable {

	final BBSSectionDetailActivity activity;

	InitialLoadRunnable2(BBSSectionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Action 0 replaces the whole list.
		activity.adapter.loadPage(null, 0);
	}
}

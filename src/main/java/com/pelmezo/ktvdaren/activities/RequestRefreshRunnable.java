/*
 * Reloads the chorus request list in mode 0 and passes a callback that ends the pull-to-refresh
 * indicator once the load finishes.
 */
package com.pelmezo.ktvdaren.activities;

class RequestRefreshRunnable implements Runnable {
	final ChorusRequestActivity activity;

	RequestRefreshRunnable(ChorusRequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adapter.loadPage(new RequestPostRefreshRunnable(this), 0);
	}
}

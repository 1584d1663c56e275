/*
 * Reloads the new chorus tab in mode 0 and passes a callback that ends the pull-to-refresh
 * indicator once the load finishes.
 */
package com.pelmezo.ktvdaren.activities;

class NewTabRefreshRunnable implements Runnable {
	final ChorusNewTabActivity activity;

	NewTabRefreshRunnable(ChorusNewTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adapter.loadChorusPage(new NewTabPostRefreshRunnable(this), 0);
	}
}

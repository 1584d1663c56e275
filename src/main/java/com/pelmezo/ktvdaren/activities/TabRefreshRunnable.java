/*
 * Reloads the classes with a TabRefreshNotifier as completion, which ends the pull-to-refresh
 * state.
 */
package com.pelmezo.ktvdaren.activities;

class TabRefreshRunnable implements Runnable {

	final DiangeTabActivityStyle2 activity;

	TabRefreshRunnable(DiangeTabActivityStyle2 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		TabRefreshNotifier r = new TabRefreshNotifier(this);
		activity.loadClasses(r);
	}

}

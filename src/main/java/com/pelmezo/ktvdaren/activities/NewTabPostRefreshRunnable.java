/*
 * Ends the new chorus tab's pull-to-refresh animation; NewTabRefreshRunnable passes it as the
 * load's completion callback.
 */
package com.pelmezo.ktvdaren.activities;

class NewTabPostRefreshRunnable implements Runnable {
	final NewTabRefreshRunnable parent;

	NewTabPostRefreshRunnable(NewTabRefreshRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.activity.listView.onRefreshComplete();
	}
}

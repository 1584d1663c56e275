/*
 * Ends the chorus request list's pull-to-refresh animation; RequestRefreshRunnable passes it as
 * the load's completion callback.
 */
package com.pelmezo.ktvdaren.activities;

class RequestPostRefreshRunnable implements Runnable {
	final RequestRefreshRunnable parent;

	RequestPostRefreshRunnable(RequestRefreshRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.activity.listView.onRefreshComplete();
	}
}

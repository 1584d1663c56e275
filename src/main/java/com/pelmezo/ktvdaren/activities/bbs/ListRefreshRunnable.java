/*
 * Ends the message list's pull-to-refresh state. RefreshRunnable uses it as the load completion or
 * posts it directly.
 */
package com.pelmezo.ktvdaren.activities.bbs;

class ListRefreshRunnable implements Runnable {

	final RefreshRunnable parent;

	ListRefreshRunnable(RefreshRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.activity.listView.onRefreshComplete();
	}
}

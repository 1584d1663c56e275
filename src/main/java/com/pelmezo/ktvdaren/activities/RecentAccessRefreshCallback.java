/*
 * Posted when a recent-visits load finishes, it ends the pull-to-refresh state of the list.
 */
package com.pelmezo.ktvdaren.activities;

class RecentAccessRefreshCallback implements Runnable {

	final RecentAccessRefresher refresher;
	
	RecentAccessRefreshCallback(final RecentAccessRefresher refresher) {
		this.refresher = refresher;
	}
	
	@Override
	public void run() {
		refresher.activity.pullListView.onRefreshComplete();
	}

}

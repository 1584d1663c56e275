/*
 * Performs a pull-to-refresh on the recent-visits screen. It resets the page index and requests 20
 * rooms, passing a callback that ends the list's refresh state.
 */
package com.pelmezo.ktvdaren.activities;

/**
 * 刷新
 * 
 */
/* package */class RecentAccessRefresher implements Runnable {

	final RecentAccessAty activity;

	RecentAccessRefresher(final RecentAccessAty activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		RecentAccessRefreshCallback c = new RecentAccessRefreshCallback(this);
		activity.resetPageIndex();
		activity.requestRooms(c, activity.getPageIndex(), 20);
	}

}

/*
 * Ends the pull-to-refresh state of the list view on the parent's activity.
 */
package com.pelmezo.ktvdaren.activities;

class ListNotifyRunnable implements Runnable {

	final ListLoadRunnable parent;

	ListNotifyRunnable(ListLoadRunnable r) {
		parent = r;
	}

	@Override
	public void run() {
		parent.activity.listView.onRefreshComplete();
	}

}

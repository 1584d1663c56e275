/*
 * Ends the pull-to-refresh state of the list view on the parent's activity.
 */
package com.pelmezo.ktvdaren.activities;

class TabRefreshNotifier implements Runnable {

	final TabRefreshRunnable parent;

	TabRefreshNotifier(TabRefreshRunnable r) {
		parent = r;
	}

	@Override
	public void run() {
		parent.activity.listView.onRefreshComplete();
	}

}

/*
 * Completion callback that ends the pull-to-refresh on the recommend tab's list, reached through
 * its reloader.
 */
package com.pelmezo.ktvdaren.activities;

class ListRefreshRunnable4 implements Runnable {
	final ListReloadRunnable reloader;
	
	ListRefreshRunnable4(ListReloadRunnable reloader){
		this.reloader = reloader;
	}
	@Override
	public void run() {
		reloader.activity.listView.onRefreshComplete();
	}
}

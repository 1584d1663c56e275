/*
 * Ends the pull-to-refresh state of the comment list; RefreshRequestRunnable passes it as the
 * callback of its reload.
 */
package com.pelmezo.ktvdaren.activities;

class ListRefreshRunnable3 implements Runnable{
	final RefreshRequestRunnable parent;
	ListRefreshRunnable3(RefreshRequestRunnable parent){
		this.parent=parent;
	}
	@Override
	public void run() {
		parent.activity.commentListView.onRefreshComplete();
	}
}

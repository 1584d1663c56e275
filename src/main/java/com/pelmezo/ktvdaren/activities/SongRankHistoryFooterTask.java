/*
 * Callback run after a refresh load; it ends the list view's pull-to-refresh state.
 */
package com.pelmezo.ktvdaren.activities;

class SongRankHistoryFooterTask implements Runnable {
	final SongRankHistoryRefreshTask parent;

	SongRankHistoryFooterTask(SongRankHistoryRefreshTask parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		this.parent.activity.listView.onRefreshComplete();
	}
}

/*
 * Runnable that starts a refresh-mode load of the rank list with no completion callback.
 */
package com.pelmezo.ktvdaren.activities;

class SongRankHistoryLoadTask implements Runnable {
	final SongRankhistoryNewTabActivity activity;

	SongRankHistoryLoadTask(SongRankhistoryNewTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adapter.loadPage(null, SongRankhistoryNewTabActivity.RankAdapter.LOADMODE_REFRESH);
	}
}

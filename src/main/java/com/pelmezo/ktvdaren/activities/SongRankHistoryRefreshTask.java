/*
 * Runnable that starts a refresh-mode load with a footer task attached. The response handler posts
 * that task on both success and error, so the pull-to-refresh state ends either way.
 */
package com.pelmezo.ktvdaren.activities;

class SongRankHistoryRefreshTask implements Runnable {
	final SongRankhistoryNewTabActivity activity;

	SongRankHistoryRefreshTask(SongRankhistoryNewTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Runnable notifyFooter = new SongRankHistoryFooterTask(this);
		this.activity.adapter.loadPage(notifyFooter, SongRankhistoryNewTabActivity.RankAdapter.LOADMODE_REFRESH);
	}
}

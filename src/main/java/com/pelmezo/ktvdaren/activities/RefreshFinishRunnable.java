/*
 * Ends the pull-to-refresh state of the hot music list once a refresh request has answered.
 */
package com.pelmezo.ktvdaren.activities;

class RefreshFinishRunnable implements Runnable {
	final RefreshTask refreshTask;

	RefreshFinishRunnable(RefreshTask refreshTask) {
		this.refreshTask = refreshTask;
	}

	@Override
	public void run() {
		refreshTask.hostFragment.listView.onRefreshComplete();
	}

}

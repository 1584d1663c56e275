/*
 * Pull-to-refresh reload: requests type-0 songs and passes a RefreshStopTask as the completion
 * callback so the list's refresh ends.
 */
package com.pelmezo.ktvdaren.activities;

class ReloadTask implements Runnable {

	final ZuopinTabAty activity;

    ReloadTask(ZuopinTabAty activity) {
        this.activity = activity;
    }

	@Override
	public void run() {
		// 下拉刷新
		 RefreshStopTask stopTask = new RefreshStopTask(this);
		 activity.adapter.loadSongs(stopTask, activity.userId, 0);
	}
}

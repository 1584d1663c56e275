/*
 * When run, tells the list view of the owning ReloadTask's activity that its refresh is complete.
 */
package com.pelmezo.ktvdaren.activities;

class RefreshStopTask implements Runnable {

	final ReloadTask owner;
	RefreshStopTask(ReloadTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// 刷新停止后的回调
		owner.activity.listView.onRefreshComplete();
	}
}

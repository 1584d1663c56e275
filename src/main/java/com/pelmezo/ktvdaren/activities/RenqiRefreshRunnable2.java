/*
 * Starts a pull-to-refresh: records an analytics event and reloads in mode 0, with a runnable that
 * completes the list's refresh afterwards.
 */
package com.pelmezo.ktvdaren.activities;

class RenqiRefreshRunnable2 implements Runnable {
	
	final LocationRenqiTabActivity activity;
	
	
	RenqiRefreshRunnable2(LocationRenqiTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final Runnable finishTask = new RenqiRefreshDoneRunnable2(this);
		com.umeng.analytics.MobclickAgent.onEvent(activity, "GC_RENQI_TOP_REFRESH");
		activity.adapter.requestPage(finishTask, 0);
	}

	
}

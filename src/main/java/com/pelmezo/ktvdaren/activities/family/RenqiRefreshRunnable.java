/*
 * Body of a refresh run on its own thread: it records an analytics event, then reloads page 0 and
 * gives loadPage a runnable that notifies the task's container.
 */
package com.pelmezo.ktvdaren.activities.family;

class RenqiRefreshRunnable implements Runnable {

	RenqiRefreshRunnable(RenqiRefreshTask task) {
		this.task = task;
	}

	final RenqiRefreshTask task;

	@Override
	public void run() {
		RenqiRefreshFinishRunnable runnable = new RenqiRefreshFinishRunnable(this);
		// 统计事件
		com.umeng.analytics.MobclickAgent.onEvent(task.activity, "GC_RENQI_TOP_REFRESH");
		task.activity.loadPage(runnable, 0);
	}

}

/*
 * Pull-to-refresh action that reloads the message list in mode 0, unless the last reload was under
 * 15 seconds ago. timestampA holds the time of the last real reload and timestampB the time of
 * this attempt. In both cases ListRefreshRunnable ends the refresh.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * 刷新帖子列表，距上次请求不足15秒时不重新请求
 */
class RefreshRunnable implements Runnable {

	final BBSMessageActivity activity;


	RefreshRunnable(BBSMessageActivity activity) {
		this.activity = activity;
	}


	@Override
	public void run() {
		Runnable r = new ListRefreshRunnable(this);

		activity.timestampB = System.currentTimeMillis();

		if (activity.timestampB - activity.timestampA >= 15000) {

			activity.timestampA = System.currentTimeMillis();

			activity.adapter.requestMessages(r, 0);

		} else {

			activity.mainHandler.post(r);

			ToastUtils.showShort(activity, "数据已更新！");
		}
	}
	
}

/*
 * Runnable that starts the first load of a board's message list by asking the adapter for mode 0
 * with no completion callback.
 */
package com.pelmezo.ktvdaren.activities.bbs;

/**
 * 从被点击的版块进入后，初始化列表数据时，调用的类
 */
class InitialLoadRunnable implements Runnable {
	
	final BBSMessageActivity activity;

	InitialLoadRunnable(BBSMessageActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.adapter.requestMessages(null, 0);
	}
}

/*
 * Send button handler that calls submitPost only when more than 1500 ms have passed since the last
 * accepted tap, whose time is kept in pendingId. A tap 1000 ms later is ignored.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.view.View;

/**
 * 发送按钮，一连续点，发帖不知道发几次
 */
class PostClickListener implements View.OnClickListener {

	final StartPostTopicAty activity;

	PostClickListener(StartPostTopicAty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		long time = System.currentTimeMillis();

		if (time - activity.pendingId > 1500) {
			activity.pendingId = System.currentTimeMillis();
			/** 点击“发送”按钮，开始发送主题至服务器 */
			activity.submitPost();
		}
	}
}

/*
 * Runs the delayed search for the activity's current searchMode. Modes 1 and 2 request keyword
 * prompts and mode 3 requests songs; any other mode does nothing. Each run cancels the previous
 * request handle before starting a new one.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ServiceRequest;

/**
 * 延迟向服务器请求操作的任务
 */
class SearchTaskRunnable implements
                         Runnable {

	final PinyinSearchTabActivity activity;

	SearchTaskRunnable(PinyinSearchTabActivity activity) {
		this.activity = activity;
		currentTask = null;
	}

	/**
	 * One handle is shared by the prompt and the song branches, so a new request of either kind
	 * cancels whichever request was started last. Both branches pass 0 as the second argument,
	 * where the footer click passes 1.
	 */
	private ServiceRequest.RequestHandle currentTask;

	@Override
	public void run() {
		// 根据当前模式向服务器请求相应的数据
		switch (this.activity.searchMode) {
		case 1:
		case 2:
			if (this.activity.promptAdapter != null) {
				// 请求数据并更新
				if (currentTask != null)
					currentTask.cancel();
				currentTask = this.activity.promptAdapter.requestPrompts(null, 0);
			}
			break;
		case 3:
			if (this.activity.songAdapter != null) {
				if (currentTask != null)
					currentTask.cancel();
				// 请求数据并更新
				currentTask = this.activity.songAdapter.requestSongs(null, 0);
			}
			break;
		default:
			break;
		}
	}
}

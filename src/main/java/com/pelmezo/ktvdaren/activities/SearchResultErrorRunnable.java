/*
 * Shows the network-failure prompt with type 1. SearchResultCallback2 posts it to the main looper
 * when parsing a keyword reply fails.
 */
package com.pelmezo.ktvdaren.activities;

/**
 * 更新提示
 */
class SearchResultErrorRunnable implements Runnable {

	final SearchResultCallback2 callback;

	SearchResultErrorRunnable(SearchResultCallback2 callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.owner.activity.showPrompt("亲，网络不给力，搜索失败！", 1);
	}

}

/*
 * Shows the network-failure prompt with type 1. SearchResultPageCallback posts it to the main
 * looper when parsing a song reply fails.
 */
package com.pelmezo.ktvdaren.activities;

/**
 * 显示搜索出错提示
 */
class SearchPageErrorRunnable implements Runnable {

	final SearchResultPageCallback callback;

	SearchPageErrorRunnable(SearchResultPageCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.owner.activity.showPrompt("亲，网络不给力，搜索失败！", 1);
	}

}

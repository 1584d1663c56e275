/*
 * Runs a pull-to-refresh on the recommend-more screen by calling requestPage with 0 on the adapter
 * chosen by the screen type. It passes a callback that ends the list's refresh state.
 */
package com.pelmezo.ktvdaren.activities;

/**
 * 下拉刷新执行
 * 
 */
/* package */class RecommendMoreRefresher implements Runnable {

	final RecommendMoreActivity activity;

	RecommendMoreRefresher(final RecommendMoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		RecommendMoreRefreshCallback c = new RecommendMoreRefreshCallback(this);
		if (activity.type == 0)
			activity.renqiAdapter.requestPage(c, 0);
		else if (activity.type == 1)
			activity.rankAdapter.requestPage(c, 0);
	}

}

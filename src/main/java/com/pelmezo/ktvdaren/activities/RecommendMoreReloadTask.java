/*
 * Reloads the recommend-more list by calling requestPage with 0 and no completion callback on the
 * adapter for the current type; any other type does nothing.
 */
package com.pelmezo.ktvdaren.activities;

/**
 * 重新加载
 * 
 */
/* package */class RecommendMoreReloadTask implements Runnable {

	final RecommendMoreActivity activity;

	RecommendMoreReloadTask(final RecommendMoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		if (activity.type == 0)
			activity.renqiAdapter.requestPage(null, 0);
		else if (activity.type == 1)
			activity.rankAdapter.requestPage(null, 0);

	}

}

/*
 * Runnable for the first load of the section page. It asks the adapter for sections in mode 0 with
 * no completion callback.
 */
package com.pelmezo.ktvdaren.activities.bbs;

/**
 * 初次进入板块页面的载入
 */
class SectionInitialLoadRunnable implements Runnable {
	final BBSSectionActivity activity;

	SectionInitialLoadRunnable(BBSSectionActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.adapter.requestSections(null, 0);
	}
}

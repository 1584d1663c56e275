/*
 * Pull-to-refresh action that always reloads the section list in mode 0, then ends the refresh
 * through SectionLoadRunnable. It applies no time limit between reloads.
 */
package com.pelmezo.ktvdaren.activities.bbs;

class SectionRefreshRunnable implements Runnable {

	final BBSSectionActivity activity;


	SectionRefreshRunnable(BBSSectionActivity activity) {
		this.activity = activity;
	}


	@Override
	public void run() {

		Runnable r = new SectionLoadRunnable(this);

		activity.adapter.requestSections(r, 0);
	}
}

package com.pelmezo.ktvdaren.activities;

/**
 * Pull-to-refresh task: reloads the first page and ends the pull animation (ListRefreshRunnable2)
 * once it has arrived.
 */
class AccompanyLoadRunnable implements Runnable {

	final AccompanyListActivity activity;

	AccompanyLoadRunnable(AccompanyListActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		ListRefreshRunnable2 r = new ListRefreshRunnable2(this);
		activity.requestPage(r, 0);
	}

}

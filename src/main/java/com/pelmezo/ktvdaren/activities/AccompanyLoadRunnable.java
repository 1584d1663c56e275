package com.pelmezo.ktvdaren.activities;

/**
 * Posts a ListRefreshRunnable2 with zero delay instead of refreshing inline.
 */
class AccompanyLoadRunnable implements Runnable {

	final AccompanyListActivity activity;

	AccompanyLoadRunnable(AccompanyListActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		ListRefreshRunnable2 r = new ListRefreshRunnable2(this);
		activity.runDelayed(r, 0);
	}

}

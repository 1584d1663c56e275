/*
 * Asks the medal detail activity to request its badge info again.
 */
package com.pelmezo.ktvdaren.activities;

class MedalRefreshRunnable implements Runnable {

	final DetailMedalActivity activity;

	MedalRefreshRunnable(DetailMedalActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.requestBadgeInfo();
	}

}

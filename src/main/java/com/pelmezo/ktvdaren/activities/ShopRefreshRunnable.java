/*
 * When run, asks the area adapter for a refresh load in mode 0, passing null as its first
 * argument.
 */
package com.pelmezo.ktvdaren.activities;

class ShopRefreshRunnable implements Runnable {
	final KtvshopsActivity activity;

	ShopRefreshRunnable(KtvshopsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.areaAdapter.loadData(null, 0);
	}
}

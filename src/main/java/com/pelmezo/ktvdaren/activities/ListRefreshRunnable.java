/*
 * Calls the activity's loadData in mode 1 with no completion callback.
 */
package com.pelmezo.ktvdaren.activities;

class ListRefreshRunnable implements Runnable {

	final DataListTabActivity activity;

	ListRefreshRunnable(DataListTabActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.loadData(null, 1);
	}

}

/*
 * Reloads data in mode 1, passing ListNotifyRunnable, which ends the pull-to-refresh state.
 */
package com.pelmezo.ktvdaren.activities;

class ListLoadRunnable implements Runnable {

	final DataListTabActivity activity;

	ListLoadRunnable(DataListTabActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		ListNotifyRunnable r = new ListNotifyRunnable(this);
		activity.loadData(r, 1);
	}

}

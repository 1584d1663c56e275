/*
 * Starts a hot-music request of refresh type 0, with no action to run once it finishes.
 */
package com.pelmezo.ktvdaren.activities;

class RenqiLoadMoreRunnable implements Runnable {
	final RenqiTabActivity activity;

	RenqiLoadMoreRunnable(RenqiTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adapter.requestHotMusic(null, 0);
	}
}

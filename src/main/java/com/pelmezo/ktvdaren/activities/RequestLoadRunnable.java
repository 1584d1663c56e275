/*
 * When run, reloads the chorus request list in mode 0 with no completion callback.
 */
package com.pelmezo.ktvdaren.activities;

class RequestLoadRunnable implements Runnable {
	final ChorusRequestActivity activity;

	RequestLoadRunnable(ChorusRequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adapter.loadPage(null, 0);
	}
}

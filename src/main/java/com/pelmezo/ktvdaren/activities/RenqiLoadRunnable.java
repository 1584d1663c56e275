/*
 * Requests the first page of the popular-song list in mode 0, a full refresh, with no finish
 * runnable.
 */
package com.pelmezo.ktvdaren.activities;

class RenqiLoadRunnable implements Runnable {
final LocationRenqiTabActivity activity;
	
	
	RenqiLoadRunnable(LocationRenqiTabActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.adapter.requestPage(null, 0);
	}
}

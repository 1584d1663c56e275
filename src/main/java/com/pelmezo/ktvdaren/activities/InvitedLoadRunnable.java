/*
 * When run, reloads the invited list in mode 0 with no completion callback.
 */
package com.pelmezo.ktvdaren.activities;

class InvitedLoadRunnable implements Runnable {
	final ChorusInvitedActivity activity;

	InvitedLoadRunnable(ChorusInvitedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adapter.requestData(null, 0);
	}
}

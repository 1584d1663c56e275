/*
 * Reloads the invited list in mode 0 and passes a callback that ends the pull-to-refresh indicator
 * once the load finishes.
 */
package com.pelmezo.ktvdaren.activities;

class InvitedRefreshRunnable implements Runnable {
	final ChorusInvitedActivity activity;

	InvitedRefreshRunnable(ChorusInvitedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adapter.requestData(new InvitedPostRefreshRunnable(this), 0);
	}
}

/*
 * Ends the invited list's pull-to-refresh animation; InvitedRefreshRunnable passes it as the
 * load's completion callback.
 */
package com.pelmezo.ktvdaren.activities;

class InvitedPostRefreshRunnable implements Runnable {
	final InvitedRefreshRunnable parent;

	InvitedPostRefreshRunnable(InvitedRefreshRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.activity.listView.onRefreshComplete();
	}
}

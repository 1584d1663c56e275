/*
 * Posted after a follow request finishes; it closes the progress dialog if it is still showing and
 * drops the activity's reference to it.
 */
package com.pelmezo.ktvdaren.activities;

class DismissProgressRunnable2 implements Runnable {

	final FollowThread owner;
	
	DismissProgressRunnable2(FollowThread owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if (owner.owner.activity.userHeadProfile != null && owner.owner.activity.userHeadProfile.isShowing()) {
			owner.owner.activity.userHeadProfile.dismiss();
		}
		owner.owner.activity.userHeadProfile = null;
	}

}

/*
 * Posted for result -1 of a follow request; it only opens a chat with the target user.
 */
package com.pelmezo.ktvdaren.activities;

class RefreshSongsRunnable implements Runnable {

	final FollowThread owner;
	
	RefreshSongsRunnable(FollowThread owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.owner.activity.openChat(owner.owner.userInfo);
	}

}

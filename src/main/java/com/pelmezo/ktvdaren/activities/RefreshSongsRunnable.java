package com.pelmezo.ktvdaren.activities;

/**
 * Only re-notifies the follow state for this user.
 */
class RefreshSongsRunnable implements Runnable {

	final FollowThread owner;
	
	RefreshSongsRunnable(FollowThread owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		MyFavoratePlaySongActivity.notifyFollowChanged(owner.owner.activity, owner.owner.userInfo);
	}

}

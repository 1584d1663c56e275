/*
 * Main-thread step after a follow that refreshes the user's row and reports success with that
 * user.
 */
package com.pelmezo.ktvdaren.activities;

class RefreshAfterFollowRunnable implements Runnable {

	final FollowRequestThread task;
	
	RefreshAfterFollowRunnable(FollowRequestThread pTask) {
		super();
		this.task = pTask;
	}

	@Override
	public void run() {
		task.callback.activity.updateUserItem(task.callback.user);
		task.callback.activity.onFollowFinished(task.callback.user, true);
	}
}

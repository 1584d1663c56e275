/*
 * Posted to the main thread to report a failed follow to the activity, with no user.
 */
package com.pelmezo.ktvdaren.activities;

class FollowFailedRunnable implements Runnable {

	final FollowRequestThread task;
	
	FollowFailedRunnable(FollowRequestThread pTask) {
		super();
		this.task = pTask;
	}

	@Override
	public void run() {
		task.callback.activity.onFollowFinished(null, false);
	}
}

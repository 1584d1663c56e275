/*
 * Main-thread step after FriendsUpdateThread that redraws the notification list with the
 * recomputed item states.
 */
package com.pelmezo.ktvdaren.activities;

class NotifyDataChangedRunnable implements Runnable {

	final FriendsUpdateThread task;
	
	NotifyDataChangedRunnable(FriendsUpdateThread pTask) {
		super();
		this.task = pTask;
	}

	@Override
	public void run() {
		task.receiver.activity.adapter.notifyDataSetChanged();
	}
}

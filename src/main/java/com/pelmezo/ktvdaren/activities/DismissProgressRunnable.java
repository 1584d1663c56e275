/*
 * Runs on the main thread after a follow request and closes the loading dialog held by the
 * activity, if it is still visible.
 */
package com.pelmezo.ktvdaren.activities;

class DismissProgressRunnable implements Runnable {

	final FollowRequestThread task;
	
	DismissProgressRunnable(FollowRequestThread task) {
		super();
		this.task = task;
	}

	@Override
	public void run() {
		if (task.callback.activity.chatEntityHolder != null && task.callback.activity.chatEntityHolder.isShowing()) {
			task.callback.activity.chatEntityHolder.dismiss();
		}
		// The field is cleared even when the dialog was already hidden, so the next follow creates
		// a fresh dialog.
		task.callback.activity.chatEntityHolder = null;
	}
}

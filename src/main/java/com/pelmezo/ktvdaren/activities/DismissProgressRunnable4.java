/*
 * Runnable posted to the main handler by FollowUserThread. It closes the activity's request
 * loading dialog if one is showing, then sets the field to null whether or not a dialog existed.
 */
package com.pelmezo.ktvdaren.activities;

class DismissProgressRunnable4 implements Runnable {

	final FollowUserThread owner;

	DismissProgressRunnable4(final FollowUserThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (this.owner.listener.activity.requestLoadingDialog != null
				&& this.owner.listener.activity.requestLoadingDialog.isShowing()) {
			this.owner.listener.activity.requestLoadingDialog.dismiss();
		}
		this.owner.listener.activity.requestLoadingDialog = null;
	}
}

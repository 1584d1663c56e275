/*
 * Starts the first comment load for the activity's song with request type 0, so the adapter list
 * is replaced, and with no callback.
 */
package com.pelmezo.ktvdaren.activities;

class InitialLoadRunnable implements Runnable{
	InitialLoadRunnable(PinglunBriefActivity activity){
		this.activity=activity;
	}
	final PinglunBriefActivity activity;
	@Override
	public void run() {
		activity.commentAdapter.loadComments(null, activity.songId, activity.pingLunType, 0);
	}
}

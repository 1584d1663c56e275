/*
 * Reloads the comments with request type 0 and a ListRefreshRunnable3 callback that ends the
 * list's refresh state.
 */
package com.pelmezo.ktvdaren.activities;

class RefreshRequestRunnable implements Runnable{
	final PinglunBriefActivity activity;
	RefreshRequestRunnable(PinglunBriefActivity activity){
		this.activity=activity;
	}

	@Override
	public void run() {
		Runnable callback = new ListRefreshRunnable3(this);

		activity.commentAdapter.loadComments(callback, activity.songId, activity.pingLunType,
				0);
	}
	
}

/*
 * Recomputes the notification items' states on a background thread, then posts a redraw of the
 * list to the main thread.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.CacheImageUtil;

class FriendsUpdateThread extends Thread {

	final FriendsUpdateReceiver receiver;
	
	FriendsUpdateThread(FriendsUpdateReceiver pReceiver) {
		super();
		this.receiver = pReceiver;
	}

	@Override
	public void run() {
		// Locking the adapter keeps other code that synchronizes on it from touching the items
		// while their states change.
		synchronized(receiver.activity.adapter) {
			receiver.activity.updateItemStates(receiver.activity.adapter.items);
		}
		// Adapter notifications must run on the main thread, hence the post.
		CacheImageUtil.getMainHandler().post(new NotifyDataChangedRunnable(this));
	}
}

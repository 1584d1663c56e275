/*
 * Broadcast receiver that starts a FriendsUpdateThread when the friends list changes, so item
 * states are recomputed off the main thread.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FriendsUpdateReceiver extends BroadcastReceiver {

	final IMNotificationActivity activity;
	
	FriendsUpdateReceiver(IMNotificationActivity pActivity) {
		super();
		this.activity = pActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		if ("BC_Update_MyFriends".equals(intent.getAction())) {
			// 通知刷新
			new FriendsUpdateThread(this).start();
		}
	}
}

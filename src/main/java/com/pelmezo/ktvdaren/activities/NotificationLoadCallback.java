/*
 * Listener for loading notification messages from the local database: the loaded step refreshes
 * item states and broadcasts the new unread count, and the posted step replaces the list contents
 * and then runs an optional follow-up Runnable.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.im.ImHelper;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.ArrayList;

class NotificationLoadCallback implements LocalDataLoader.LoadListener<ChatMessage2> {

	final IMNotificationActivity activity;
	
	NotificationLoadCallback(IMNotificationActivity pActivity) {
		super();
		this.activity = pActivity;
	}

	@Override
	public void onResultPosted(ArrayList<ChatMessage2> data, Object... params) {
		// The list is cleared first, so an empty or null result leaves it empty rather than stale.
		activity.adapter.clearItems();
		
		if (data != null && data.size() > 0) {
			activity.adapter.addItems(data);
		} 
		activity.adapter.notifyDataSetChanged();
		activity.footerView.hideAll();
		
		// A Runnable passed as the first extra parameter runs only after the list is redrawn and
		// the footer hidden; ReloadNotificationRunnable passes one that ends the pull-to-refresh.
		if (params != null && params.length > 0) {
			Runnable r = (Runnable)params[0];
			if (r != null) {
				r.run();
			}
		}
	}

	@Override
	public void onResultLoaded(ArrayList<ChatMessage2> data, Object... params) {
		activity.updateItemStates(data);
		
		int unreadNum = IMDatabaseHelper.getUnreadCount(activity);
		Intent intent = new Intent(IMService.ACTION_UNREAD_COUNT_UPDATE);
		// The unread count is stored through ImHelper before the broadcast is sent.
		ImHelper.setMode(unreadNum);
		activity
				.sendBroadcast(intent);
	}
}

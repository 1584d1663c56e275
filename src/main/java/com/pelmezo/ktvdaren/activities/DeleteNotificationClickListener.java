/*
 * Handles a click in a notification popup by deleting one notification from the local database,
 * refreshing its session, removing it from the on-screen list and closing the popup.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.List;

class DeleteNotificationClickListener implements View.OnClickListener {

	final ChatMessage2 notification;
	final IMNotificationActivity activity;
	final AnimatedPopup dialog;
	
	DeleteNotificationClickListener(IMNotificationActivity activity, ChatMessage2 notification, AnimatedPopup dialog) {
		super();
		this.activity = activity;
		this.notification = notification;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The notification's getMode value is what identifies the row to delete; the session is
		// then updated so its stored state matches the remaining messages.
		IMDatabaseHelper.deleteMessage(activity, notification.getMode());
		IMDatabaseHelper.updateSession(activity, activity.sessionId);

		// The adapter and its list may both be null, so the on-screen removal is skipped then, but
		// the popup is still dismissed.
		if (activity.adapter != null) {
			List<ChatMessage2> items = activity.adapter.items;
			if (items != null) {
				items.remove(notification);
				activity.adapter.notifyDataSetChanged();
			}
		}
		
		dialog.dismiss();
	}
}

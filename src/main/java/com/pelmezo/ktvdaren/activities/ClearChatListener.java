/*
 * Finishes a clear-chat action once the local loader posts its result. It closes the confirmation
 * popup with result -1 before resetting the unread count and broadcasting.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.ArrayList;

class ClearChatListener implements LocalDataLoader.LoadListener<ChatMessage2> {
	final ClearConversationClickListener owner;

	ClearChatListener(ClearConversationClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onResultLoaded(ArrayList<ChatMessage2> data, Object... extra) {
	}

	@Override
	public void onResultPosted(ArrayList<ChatMessage2> data, Object... extra) {
		// The popup may be absent, so it is checked first; -1 is the result ClearChatCallback
		// treats as success.
		if (owner.holder.adapter.activity.popupWindow != null) {
			owner.holder.adapter.activity.popupWindow.dismiss(-1);
		}
		// Clears the session's unread count, then broadcasts message 27 so other screens can react.
		IMDatabaseHelper.clearContactUnread(owner.holder.adapter.activity,
				owner.holder.adapter.activity.sessionId);
		BroadCastServer.handler.sendEmptyMessage(27);
	}
}

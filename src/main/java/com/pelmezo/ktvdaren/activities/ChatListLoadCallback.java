/*
 * Handles a chat-message load started from an IMChatsActivity operate listener. It reaches the
 * activity and the chat entry through that listener. All of its work happens in onResultPosted.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Dialog;

import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.ArrayList;

/**
 * Runs after a chat's messages are loaded: closes the progress dialog, clears the unread count and
 * reloads the list.
 */
class ChatListLoadCallback implements LocalDataLoader.LoadListener<ChatMessage2> {
	final IMChatsActivity.OperateClickListener owner;
	ChatListLoadCallback(IMChatsActivity.OperateClickListener owner){
		this.owner = owner;
	}
	/**
	 * Nothing is done when the result is loaded; the dialog, unread-count and reload steps wait
	 * for the posted result.
	 */
	@Override
	public void onResultLoaded(ArrayList<ChatMessage2> result, Object... bundle) {
	}

	@Override
	public void onResultPosted(ArrayList<ChatMessage2> result, Object... bundle) {
        if (owner.activity.progressDialog != null) {
            owner.activity.progressDialog.dismiss(Dialog.BUTTON_POSITIVE);
        }
        // The unread count is cleared before the reload, so the reloaded conversation list already
        // sees the entry as read.
        IMDatabaseHelper.clearContactUnread(owner.activity, owner.entry.getId());
        owner.activity.loadConversations(false);
	}

}

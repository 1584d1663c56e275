package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;

/**
 * Deletes the conversation contact and, only when that succeeds, tells BroadCastServer with message
 * 26 and closes the chat info screen.
 */
class DeleteChatRunnable implements Runnable {
    final ChatInfoActivity activity;
    final int chatId;
    
    DeleteChatRunnable(ChatInfoActivity activity, int chatId) {
        this.activity = activity;
        this.chatId = chatId;
    }
    
    @Override
    public void run() {
        boolean deleted = IMDatabaseHelper.deleteContact(activity, chatId);
        if(deleted) {
            BroadCastServer.handler.sendEmptyMessage(26);
            activity.finish();
        }
    }
}

package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;

/**
 * Hides the conversation contact and, only when that succeeds, tells BroadCastServer with message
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
        boolean resultHide = IMDatabaseHelper.hideContact(activity, chatId);
        if(resultHide) {
            BroadCastServer.handler.sendEmptyMessage(26);
            activity.finish();
        }
    }
}

/*
 * Receives the result of the local conversation delete. When the result is posted it closes the
 * progress popup and clears the contact's unread count.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.ArrayList;

class ClearHistoryRequestListener implements LocalDataLoader.LoadListener<ChatMessage2> {
    final ClearHistoryClickListener parent;

    ClearHistoryRequestListener(ClearHistoryClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onResultLoaded(ArrayList<ChatMessage2> list, Object... others) {
    }

    @Override
    public void onResultPosted(ArrayList<ChatMessage2> list, Object... others) {
        if (parent.holder.activity.dialogHelper != null) {
            // Passing -1 makes ClearHistoryDialogListener show the success toast; nothing is
            // dismissed if no popup was stored.
            parent.holder.activity.dialogHelper.dismiss(-1);
        }
        // The contact's unread count is cleared, and then the
        // broadcast handler receives message 27.
        IMDatabaseHelper.clearContactUnread(parent.holder.activity, parent.holder.activity.sessionId);
        BroadCastServer.handler.sendEmptyMessage(27);
    }
}

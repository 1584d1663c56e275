/*
 * Background thread that reloads system messages from page 1. With a logged-in user it asks
 * NewsManager for up to 30 items. It then posts what 1 with the list and server total, or what 0
 * on failure. After a success it also updates the unread count and broadcasts. Each exit path sets
 * loadThread back to null.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Message;

import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.im.ImHelper;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.chat.NewsManager;
import com.pelmezo.ktvdarenlib.model.DatedItem;

import java.util.ArrayList;

class MsgSystemLoadThread extends Thread {

    /**
     * Passed to loadSystemNews as its last flag; it starts equal to forceReload.
     */
    boolean reloadPending;
    final boolean forceReload;

    final MsgSystemTabActivity activity;

    MsgSystemLoadThread(MsgSystemTabActivity activity, boolean reload) {
        this.reloadPending = this.forceReload = reload;
        this.activity = activity;
    }

    @Override
    public void run() {
        int userId = AccountManager.getInstance().getCurrentUid(this.activity);
        // A zero user id posts a failure and makes no request.
        if (userId == 0) {
            Message msg = this.activity.handler.obtainMessage(0);
            msg.arg1 = 1;
            this.activity.handler.sendMessage(msg);
            this.activity.loadThread = null;
            return;
        }
        int[] totalCountHolder = new int[1];
        ArrayList<DatedItem> items = new ArrayList<DatedItem>();
        // Always page 1 here, and arg1 of both messages carries that page.
        if (!NewsManager.getInstance().loadSystemNews(this.activity, userId, 1, 30, totalCountHolder, items, this.reloadPending)) {
            Message msg = this.activity.handler.obtainMessage(0);
            msg.arg1 = 1;
            this.activity.handler.sendMessage(msg);
        } else {
            Message resultMsg = this.activity.handler.obtainMessage();
            resultMsg.what = 1;
            resultMsg.arg1 = 1;
            // arg2 carries the server total taken from totalCountHolder[0].
            resultMsg.arg2 = totalCountHolder[0];
            resultMsg.obj = items;
            this.activity.handler.sendMessage(resultMsg);
            // Recounts unread messages and broadcasts ACTION_UNREAD_COUNT_UPDATE for any receivers
            // of that action.
            int nUnread = IMDatabaseHelper.getUnreadCount(this.activity);
            Intent i = new Intent(IMService.ACTION_UNREAD_COUNT_UPDATE);
            ImHelper.setMode(nUnread);
            this.activity.sendBroadcast(i);
        }
        this.activity.loadThread = null;

    }
}

/*
 * Background thread that loads one page of system messages, passing type where the reload thread
 * passes page 1. It posts the result to the activity handler as what 1 with arg1 = type and obj =
 * the list. With no user or a failed request it posts what 0 with arg1 = type instead. Every exit
 * path sets refreshThread to null.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Message;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.chat.NewsManager;
import com.pelmezo.ktvdarenlib.model.DatedItem;

import java.util.ArrayList;

class MsgSystemPageThread extends Thread {

    /**
     * initialType keeps the constructor value; type starts equal to it.
     */
    final int initialType;
    int type;
    final MsgSystemTabActivity activity;

    MsgSystemPageThread(MsgSystemTabActivity activity, int type) {
        this.type = this.initialType = type;
        this.activity = activity;
    }

    @Override
    public void run() {
        int userId = AccountManager.getInstance().getCurrentUid(this.activity);
        if (userId == 0) {
            Message msg = this.activity.handler.obtainMessage(0);
            msg.arg1 = this.type;
            this.activity.handler.sendMessage(msg);
            this.activity.refreshThread = null;
            return;
        }

        int[] totalCountHolder = new int[1];
        ArrayList<DatedItem> items = new ArrayList<DatedItem>();
        // After a failure message, no what=1 result follows.
        if (!NewsManager.getInstance().loadSystemNews(this.activity, userId, this.type, 30, totalCountHolder, items, true)) {
            Message msg = this.activity.handler.obtainMessage(0);
            msg.arg1 = this.type;
            this.activity.handler.sendMessage(msg);
            this.activity.refreshThread = null;
            return;
        }
        // Unlike the reload, no arg2 total and no unread broadcast are sent.
        Message resultMsg = this.activity.handler.obtainMessage();
        resultMsg.what = 1;
        resultMsg.arg1 = this.type;
        resultMsg.obj = items;
        this.activity.handler.sendMessage(resultMsg);
        this.activity.refreshThread = null;
    }
}

/*
 * Background thread that reloads the notifications list from page 1. While holding the activity's
 * monitor, it resets the paging state and fetches up to 30 items through NewsManager. It then
 * merges them with what fetchNotifications returns and reports to the activity handler as what 0
 * (failure) or what 1 (result). Because it locks the activity, its work does not overlap with
 * other code that synchronizes on the same activity, such as MsgNotificationsRefreshThread. Each
 * exit path sets refreshThread back to null.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Message;

import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.im.ImHelper;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.chat.NewsManager;
import com.pelmezo.ktvdarenlib.model.MessageItem;

import java.util.ArrayList;
import java.util.List;

class MsgNotificationsLoadThread extends Thread {
    /**
     * Passed to loadDynamicNews as its last flag; it starts equal to forceReload.
     */
    boolean reloadPending;
    final boolean forceReload;
    final MsgNotificationsTabActivity activity;

    MsgNotificationsLoadThread(MsgNotificationsTabActivity activity, boolean reload) {
        this.reloadPending = this.forceReload = reload;
        this.activity = activity;
    }

    @Override
    public void run() {
        synchronized (this.activity) {
            // A reload always restarts at page 1 and clears the no-more-data flag; currentPage is
            // advanced only after a successful fetch.
            this.activity.currentPage = 1;
            this.activity.isLoadingData = false;
            int userId = AccountManager.getInstance().getCurrentUid(this.activity);
            // A zero user id posts a failure message and makes no request.
            if (userId == 0) {
                Message m = this.activity.handler.obtainMessage(0);
                m.arg1 = 1;
                this.activity.handler.sendMessage(m);
                this.activity.refreshThread = null;
                return;
            }
            int[] totalCountHolder = new int[1];
            List<MessageItem> msgs = new ArrayList<>();
            // Requests page 1 with a page size of 30; the server total lands in
            // totalCountHolder[0].
            if (!NewsManager.getInstance().loadDynamicNews(this.activity, userId, this.activity.currentPage, 30, totalCountHolder, msgs, this.reloadPending)) {
                Message fetchingMsg = this.activity.handler.obtainMessage(0);
                fetchingMsg.arg1 = this.activity.currentPage;
                this.activity.handler.sendMessage(fetchingMsg);
            } else {
                if (msgs.size() == 0) {
                    // An empty first page sets isLoadingData, which MsgNotificationsRefreshThread
                    // reads as nothing more to request.
                    this.activity.isLoadingData = true;
                }

                List fetchedMsgs = this.activity.fetchNotifications(this.activity.currentPage, msgs);
                this.activity.mergeNotifications(msgs, fetchedMsgs);
                // The success message carries arg1 = page, arg2 = server total and obj = the
                // merged list.
                Message fetchedMsg = this.activity.handler.obtainMessage();
                fetchedMsg.what = 1;
                fetchedMsg.arg1 = this.activity.currentPage;
                fetchedMsg.arg2 = totalCountHolder[0];
                fetchedMsg.obj = msgs;
                this.activity.handler.sendMessage(fetchedMsg);
                // After a successful reload the next load-more asks for page 2.
                ++this.activity.currentPage;
                // Recounts unread messages and broadcasts ACTION_UNREAD_COUNT_UPDATE for any
                // receivers of that action.
                int nUnread = IMDatabaseHelper.getUnreadCount(this.activity);
                Intent i = new Intent(IMService.ACTION_UNREAD_COUNT_UPDATE);
                ImHelper.setMode(nUnread);
                this.activity.sendBroadcast(i);
            }

            this.activity.refreshThread = null;
        }
    }
}

/*
 * Background thread that fetches the notifications page at currentPage while holding the
 * activity's monitor. It merges the page through fetchNotifications and mergeNotifications. It
 * then posts what 1 with the page number and the list, or what 0 with the page number on failure.
 * A success clears loadMoreThread and advances currentPage.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Message;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.chat.NewsManager;
import com.pelmezo.ktvdarenlib.model.MessageItem;

import java.util.ArrayList;
import java.util.List;

class MsgNotificationsRefreshThread extends Thread {
    final MsgNotificationsTabActivity activity;

    MsgNotificationsRefreshThread(MsgNotificationsTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean success = true;
        synchronized (this.activity) {
            int userId = AccountManager.getInstance().getCurrentUid(this.activity);
            // With no logged-in user it posts what 0 and returns without touching currentPage.
            if (userId == 0) {
                Message errorMsg = this.activity.handler.obtainMessage(0);
                errorMsg.arg1 = this.activity.currentPage;
                this.activity.handler.sendMessage(errorMsg);
                return;
            }
            int[] totalCountHolder = new int[1];
            List<MessageItem> msgs = new ArrayList<>();
            // 已无更多数据时不再请求，按成功处理
            if (!this.activity.isLoadingData) {
                // Passes true as the last flag, where the reload thread passes reloadPending.
                success = NewsManager.getInstance().loadDynamicNews(this.activity, userId, this.activity.currentPage, 30, totalCountHolder, msgs, true);
            }

            if (!success) {
                Message fetchingMsg = this.activity.handler.obtainMessage(0);
                fetchingMsg.arg1 = this.activity.currentPage;
                this.activity.handler.sendMessage(fetchingMsg);
            } else {
                // An empty page marks the list as exhausted, so later runs skip the request.
                if (msgs.size() == 0) {
                    this.activity.isLoadingData = true;
                }

                List fetchedMsgs = this.activity.fetchNotifications(this.activity.currentPage, msgs);
                this.activity.mergeNotifications(msgs, fetchedMsgs);
                // No arg2 is set here; only the reload thread sends the server total.
                Message fetchedMsg = this.activity.handler.obtainMessage();
                fetchedMsg.what = 1;
                fetchedMsg.arg1 = this.activity.currentPage;
                fetchedMsg.obj = msgs;
                this.activity.handler.sendMessage(fetchedMsg);
                this.activity.loadMoreThread = null;
                // For example, after pages 1 and 2 have loaded, currentPage is 3; it is not
                // advanced when the request fails.
                ++this.activity.currentPage;
            }
        }
    }
}

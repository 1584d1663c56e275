/*
 * Load-more action for the system messages list. With a user id of 0 it ends the refresh state and
 * shows a please-log-in toast; otherwise it calls loadData(true).
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class MsgSystemLoadMoreRunnable implements Runnable {

    final MsgSystemTabActivity activity;

    MsgSystemLoadMoreRunnable(MsgSystemTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.userId == 0) {
            this.activity.listView.onRefreshComplete();
            ToastUtils.showShort(this.activity, "获取消息失败：请您先登录移动练歌房");
        } else {
            this.activity.loadData(true);
        }
    }
}

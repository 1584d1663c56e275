/*
 * Runs off the UI thread to send a friend request for the song owner through ImClient, keyed by
 * UserService.encryptValue of the owner id. It then shows a success or retry toast.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.chat.UserService;

/**
 * 留下脚印
 */
class FootprintThread extends Thread {
    final MenuActionListener listener;

    FootprintThread(MenuActionListener actionListener) {
        super();
        listener = actionListener;
    }

    @Override
    public void run() {
        String str = UserService.encryptValue(listener.activity.songOwnerId);
        // A null or empty encrypted value skips the request and goes straight to the failure
        // message.
        if (str != null && !"".equals(str) && ImClient.getInstance().sendFriendRequest(listener.activity, str)) {
            listener.activity.showToast("您已经成功留下脚印啦");
            return;
        } else {
            listener.activity.showToast("没能留下脚印,请稍后再试...");
            return;
        }
    }
}

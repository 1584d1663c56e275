/*
 * Accepts a friend invite off the main thread. UserService.addAttention is called with userId and
 * requestType. A result of 1 or -1 sends a text message to friendId, marks that friend's command
 * messages handled under the adapter's lock, and posts FriendAddSuccessRunnable. Any other result
 * goes to FriendAddFailRunnable, which picks the toast.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.CommandMessage;

import java.util.List;

class FriendAddThread extends Thread {
    final IMNotificationActivity activity;
    final int userId;
    final int requestType;
    final String friendId;

    FriendAddThread(IMNotificationActivity activity, int userId, int requestType, String friendId) {
        this.activity = activity;
        this.userId = userId;
        this.requestType = requestType;
        this.friendId = friendId;
    }

    @Override
    public void run() {
        int result = UserService.addAttention(userId, requestType);
        // -1 is treated like 1: it also sends the message, marks the invite handled and reports
        // success.
        if (result == 1 || result == -1) {
            ImClient.getInstance().sendTextMessage(activity, friendId);

            // 标记已处理的好友邀请
            synchronized (activity.adapter) {
                List<ChatMessage2> data = activity.adapter.items;
                if (data != null) {
                    for (ChatMessage2 message:data) {
                        if (message != null) {
                            // Messages match by text equal to friendId, so friendId must be
                            // non-null here.
                            if (message instanceof CommandMessage
                                    && friendId.equals(message.getText())) {
                                ((CommandMessage) message).setHandled(true);
                            }
                        }
                    }
                }
            }

            CacheImageUtil.getMainHandler().post(new FriendAddSuccessRunnable(this));
        } else {
            CacheImageUtil.getMainHandler().post(new FriendAddFailRunnable(this, result));
        }
    }
}

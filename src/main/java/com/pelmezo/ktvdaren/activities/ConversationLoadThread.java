/*
 * Loads conversations off the UI thread and hands them to the activity. It queries the IM database
 * for chat types "2,1,6" and drops null entries and entries whose chat form MessageFactory2
 * rejects. It sends the list to activity.handler as message 1. When notifyEnabled is set, it asks
 * IMService to refresh each conversation whose info is outdated.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Message;

import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.FamilyMessage;
import com.pelmezo.ktvdarenlib.model.message.IMTextSession;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory2;
import com.pelmezo.ktvdarenlib.model.message.Playlist;

import java.util.Iterator;
import java.util.List;

class ConversationLoadThread extends Thread {
    final IMChatShareActivity activity;
    final boolean showNotify;
    /**
     * Starts equal to showNotify and is the flag run reads to decide on the refresh requests.
     */
    boolean notifyEnabled;

    ConversationLoadThread(IMChatShareActivity activity, boolean showNotify) {
        this.activity = activity;
        this.showNotify = showNotify;
        notifyEnabled = showNotify;
    }

    @Override
    public void run() {
        String msgTypes = "2,1,6";
        List<ChatMessage> list = IMDatabaseHelper.getContactsBySearch(activity, msgTypes);
        // Nothing is sent when the query returns null or the activity has no handler.
        if ((list != null) && (activity.handler != null)) {
            // An explicit iterator lets entries be removed during the scan.
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                ChatMessage chatMsg = (ChatMessage) iter.next();
                if ((chatMsg == null) || (!MessageFactory2.isValidType(chatMsg.getChatForm())))
                    iter.remove();
            }
            // Drops any pending message 1, so only the newest list is delivered.
            activity.handler.removeMessages(1);
            Message message = activity.handler.obtainMessage();
            message.what = 1;
            message.obj = list;
            activity.handler.sendMessage(message);
            if (notifyEnabled) {
                int i = 0;
                for (int count = list.size(); i < count; i++) {
                    ChatMessage chatMsg = (ChatMessage) list.get(i);
                    // One IMService request is started for each outdated conversation; for
                    // example, 2 outdated chats out of 10 start 2 requests.
                    if (chatMsg.isInfoOutdated()) {
                        Intent intent = new Intent(activity, IMService.class);
                        intent.setAction(IMService.ACTION_UPDATE_CHAT_INFO);
                        intent.putExtra("chatForm", chatMsg.getChatForm());
                        // Form 1 reads the target user id from IMTextSession, form 6 from
                        // FamilyMessage and form 2 from Playlist. Each cast relies on the form
                        // matching that class, and any other form sends no chatTargetId.
                        switch (chatMsg.getChatForm()) {
                            case 1:
                                intent.putExtra("chatTargetId", ((IMTextSession) chatMsg).getTargetUserId());
                                break;
                            case 6:
                                intent.putExtra("chatTargetId", ((FamilyMessage) chatMsg).getTargetId());
                                break;
                            case 2:
                                intent.putExtra("chatTargetId", ((Playlist) chatMsg).getTargetId());
                        }

                        // chatId and chatForm are sent for every form.
                        intent.putExtra("chatId", chatMsg.getChatId());
                        activity.startService(intent);
                    }
                }
            }
        }
    }
}

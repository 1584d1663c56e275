/*
 * Merges a batch of incoming chat messages into the local IM database and reports which chats
 * changed. updateChat saves the batch, drains and deletes pending group messages, loads user info
 * for each name collected while saving, then refreshes the saved chats and gathers their ids. It
 * returns true when chats were saved or any group message's getValue was true, and false when
 * saving fails or nothing changed. result is written only when it returns true, so it needs at
 * least one slot.
 */
package com.pelmezo.ktvdarenlib.chat;

import android.content.Context;
import android.util.Log;

import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.SocialMessage;

import java.util.ArrayList;

public class ChatUpdater {
    private static final String TAG = ChatUpdater.class.getSimpleName();

    // result[0] receives the ids of the saved chats, or null when only groups changed
    public static boolean updateChat(Context c, int userId, String userName,
                                     String pass, ArrayList<ChatMessage2> chats, int[][] result, MessageFilter filter) {
        // saveMessages fills both of these lists; any nulls in them are stripped below before use.
        ArrayList<String> userNames = new ArrayList<String>();
        ArrayList<ChatMessage> saved = new ArrayList<ChatMessage>();
        if (!IMDatabaseHelper.saveMessages(c, chats, saved, userNames)) {
            return false;
        }

        boolean chatUpdated = false;
        ArrayList<SocialMessage> messages = IMDatabaseHelper.getGroups(c);
        if (messages != null) {
            SocialMessage message;
            // Removing from the front drains the list. Each group message is deleted from the
            // database after it is handled, whether or not it refreshed.
            while (messages.size() > 0) {
                message = messages.remove(0);
                if (message != null) {
                    if (message.getValue())
                        chatUpdated = true;
                    if (!message.refresh(c))
                        if (filter != null)
                            filter.accept(message);
                    IMDatabaseHelper.deleteGroupMessage(c, message.getId());
                }
            }
        }

        // ArrayList.remove(Object) drops only the first match, so the loop repeats until no null
        // is left.
        while (userNames.contains(null))
            userNames.remove(null);
        int size = userNames.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                UserService.loadUserInfo(c, userId, userNames.get(i));
            }
        }

        while (saved.contains(null))
            saved.remove(null);
        size = saved.size();
        if (size > 0) {
            ChatMessage chat;
            int[] ids = new int[size];
            for (int i = 0; i < size; ++i) {
                chat = saved.get(i);
                if (chat.needsRefresh())
                    chat.refresh(c);
                ids[i] = chat.getId();
            }
            Log.d(TAG, "update chat finished, send broadcast");
            result[0] = ids;
            return true;
        }
        if (chatUpdated) {
            result[0] = null;
            return true;
        }
        return false;
    }
}

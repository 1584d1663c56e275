/*
 * Reuses the chat list unchanged and only narrows which session types it accepts through
 * showsChatType.
 */
package com.pelmezo.ktvdaren.fragments.chat;

/**
 * The notification tab of the chats screen: the invitation (type 5) and system notice (type 3)
 * sessions that the chat list leaves out. A tap opens the session's notice list as in the chat
 * list.
 */
public class IMNotificationFragment extends ChatListFragment {

    @Override
    boolean showsChatType(int type) {
        return type == 5 || type == 3;
    }
}

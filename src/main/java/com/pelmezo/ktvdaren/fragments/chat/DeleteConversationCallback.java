/*
 * Finishes the clear-conversation action started by ChatOperateListener once the local delete
 * service posts its result. It reaches the fragment and the chat through the listener's fragment
 * and chat fields, so it keeps no reference of its own to either.
 */
package com.pelmezo.ktvdaren.fragments.chat;

import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.ArrayList;

class DeleteConversationCallback implements LocalDataLoader.LoadListener<ChatMessage2> {
    final ChatListFragment.ChatOperateListener listener;

    DeleteConversationCallback(ChatListFragment.ChatOperateListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is done here; all of the work waits for onResultPosted.
     */
    @Override
    public void onResultLoaded(ArrayList<ChatMessage2> items, Object... params) {

    }

    @Override
    public void onResultPosted(ArrayList<ChatMessage2> items, Object... params) {
        // The dialog is set to null after it is dismissed, so a later post does not dismiss it
        // twice.
        if (listener.fragment.progressDialog != null) {
            listener.fragment.progressDialog.dismiss();
            listener.fragment.progressDialog = null;
        }
        // Clearing the conversation keeps the session; its unread count is cleared and the list is reloaded
        // without a soft reset.
        IMDatabaseHelper.clearContactUnread(listener.fragment.getActivity(), listener.chat.getSessionId());
        listener.fragment.loadChats(false);
    }
}

/*
 * Runnable that asks the chat bar's input method manager to show the soft keyboard for its content
 * edit, with flags 0. It is skipped when either one is null.
 */
package com.pelmezo.ktvdaren.model;

class ChatBarShowKeyboardRunnable implements Runnable {
    final ChatBar chatBar;


    ChatBarShowKeyboardRunnable(ChatBar chatBar) {
        this.chatBar = chatBar;
    }


    @Override
    public void run() {
        if (chatBar.inputMethodManager != null && chatBar.contentEdit != null) {
            chatBar.inputMethodManager.showSoftInput(chatBar.contentEdit, 0);
        }
    }
}

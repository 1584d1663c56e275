/*
 * Runnable that makes the chat bar's more layout visible and switches its face button to the lit
 * emotion icon. It does nothing when that layout is null.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

import com.pelmezo.ktvdaren.R;

class ChatBarEmotionShowRunnable implements Runnable {
    final ChatBar chatBar;


    ChatBarEmotionShowRunnable(ChatBar chatBar) {
        this.chatBar = chatBar;
    }


    @Override
    public void run() {
        if (chatBar.moreLayout != null) {
            chatBar.moreLayout.setVisibility(View.VISIBLE);
            chatBar.faceButton
                    .setImageResource(R.drawable.input_bttn_emotion_light);
        }
    }
}

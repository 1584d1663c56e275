/*
 * Feeds family chat search results into FamilyActivityGroup's message adapter. Only onSearchResult
 * acts: operation 2 replaces the adapter's messages, any other operation appends them, and a null
 * list is ignored. The target-found and between-range callbacks do nothing.
 */
package com.pelmezo.ktvdaren.activities.family;

import java.util.ArrayList;

import com.pelmezo.ktvdaren.im.ConversationMsgHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

class FamilyMessageListener implements ConversationMsgHelper.ConversationMsgListener {

    final FamilyActivityGroup.FamilyMessageAdapter listener;
    final FamilyActivityGroup owner;

    FamilyMessageListener(FamilyActivityGroup.FamilyMessageAdapter adapter, FamilyActivityGroup group) {
        listener = adapter;
        owner = group;
    }

    @Override
    public void onTargetFound(ChatMessage2 msg) {
        
    }

    @Override
    public void onBetweenResult(int flag, ArrayList<ChatMessage2> msgs) {
        
    }

    @Override
    public void onSearchResult(int operation, ArrayList<ChatMessage2> msgs) {
        if (null != msgs) {
            switch (operation) {
                case 2: {
                    listener.setMessages(msgs);
                }
                    break;
                default: {
                    listener.appendMessages(msgs);
                }
                    break;
            }
        }
    }

}

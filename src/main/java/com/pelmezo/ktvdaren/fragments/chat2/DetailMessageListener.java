/*
 * Receives conversation search results for the private chat and appends them to the fragment's
 * message store; between-results and target lookups are ignored.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import java.util.ArrayList;

import com.pelmezo.ktvdaren.im.ConversationMsgHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

class DetailMessageListener implements ConversationMsgHelper.ConversationMsgListener {

	final LivePrivateChatFragment owner;
	
	DetailMessageListener(LivePrivateChatFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onBetweenResult(int flowTo, ArrayList<ChatMessage2> between) {
		
	}

	@Override
	public void onSearchResult(int flowTo, ArrayList<ChatMessage2> mo) {
		// A null list, or any flowTo other than 2, leaves the store and the adapter untouched.
		if (mo != null) {
			switch (flowTo) {
    			case 2 :
    				if (owner.messageStore != null) {
    					owner.messageStore.appendList(mo);
                        // The offset is set to the new size, so appending 20 items to 30 stored
                        // ones makes it 50. The adapter is refreshed even when the store is null.
                        owner.messageStore.setOffset(owner.messageStore.size());
                    }
    				owner.chatAdapter.notifyDataSetChanged();
    			    break;
            }
		}
	}

	@Override
	public void onTargetFound(ChatMessage2 deeplink) {
		
	}

}

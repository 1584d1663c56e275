/*
 * Appends conversation search results to the public chat's message manager and refreshes the list
 * adapter; between-results and target lookups are ignored.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import android.util.Log;

import java.util.ArrayList;

import com.pelmezo.ktvdaren.im.ConversationMsgHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

class ListMessageListener implements ConversationMsgHelper.ConversationMsgListener {

	final LivePublicChatFragment owner;
	
	ListMessageListener(LivePublicChatFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onBetweenResult(int flowTo, ArrayList<ChatMessage2> between) {
		
	}

	@Override
	public void onSearchResult(int flowTo, ArrayList<ChatMessage2> msgs) {
		if (msgs != null) {
			switch (flowTo) {
				case 2 :
					if (owner.chatManager != null) {
						int itemSize = owner.chatManager.size();
                        Log.d("MSG_ITEM_SIZE", itemSize + "");
                        // Once the manager holds 200 or more items, trimHistory(100) runs before
                        // the new messages are added, so the size check always sees the count
                        // before the append.
                        if(itemSize >= 200){
                        	owner.trimHistory(100);
                        }
                        owner.chatManager.appendList(msgs);
                        // The offset is set to the size after the append, so 150 held items plus
                        // 30 new ones give 180.
                        owner.chatManager.setOffset(owner.chatManager.size());
                    }
					// The refresh runs for flowTo 2 even when chatManager is null; other flowTo
					// values and a null list change nothing.
					owner.chatAdapter.notifyDataSetChanged();
				    break;
			}
		}
	}

	@Override
	public void onTargetFound(ChatMessage2 deeplink) {
		
	}

}

/*
 * Handler that moves the public chat list view to its end when a scroll message reports direction
 * 2.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import android.os.Handler;
import android.os.Message;

class ListScrollHandler extends Handler {

	final LivePublicChatFragment owner;
	
	ListScrollHandler(LivePublicChatFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
        // Messages other than what 1, and what 1 with any other arg1, do nothing here but still
        // pass to super.handleMessage.
        switch (msg.what) {
            case 1 :
                // direction 2: keep the list at its last item
                if (msg.arg1 == 2) {
                    owner.chatListView.setSelected(true);
                    owner.chatListView.setSelection(owner.chatAdapter.getCount());
                }
                break;
            default :
            	break;
        }
        super.handleMessage(msg);
    }
}

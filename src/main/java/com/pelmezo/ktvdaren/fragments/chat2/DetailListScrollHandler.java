/*
 * Handler that moves the private chat list to its end when a scroll message reports direction 2.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import android.os.Handler;
import android.os.Message;

class DetailListScrollHandler extends Handler {

	final LivePrivateChatFragment owner;
	
	DetailListScrollHandler(LivePrivateChatFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
        // Only what 1 is acted on, but every message, handled or not, still reaches
        // super.handleMessage.
        switch (msg.what) {
            case 1 :
                // direction 2: keep the list at its last item
                if (msg.arg1 == 2) {
                    owner.chatList.setSelected(true);
                    owner.chatList.setSelection(owner.chatAdapter.getCount());
                }
                break;
            default :
                break;
        }
        super.handleMessage(msg);
    }
	
}

package com.pelmezo.ktvdaren.fragments.chat2;

import com.pelmezo.ktvdaren.popup.ChatOptionDialog;

/**
 * Handles resend, delete and copy picks for a private chat item.
 */
class PopupActionCallback implements ChatOptionDialog.PopupActionListener {

	final LivePrivateChatFragment.ConversationStateClickListener owner;
	
	PopupActionCallback(LivePrivateChatFragment.ConversationStateClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onResend() {
        // Removes the message and sends it again
        owner.owner.onMessageSent(owner.chatItem.getInner());
        return true;
	}

	@Override
    public boolean onDelete() {
    	// Remove conversation item
    	owner.owner.removeMessage(owner.chatItem.getInner());
    	// The list is refreshed right away so the removed row disappears.
    	owner.owner.chatAdapter.notifyDataSetChanged();
    	return true;
	}

	@Override
    public boolean onCopy() {
		owner.owner.copyMessageText(owner.chatItem);
		return true;
	}
	
}

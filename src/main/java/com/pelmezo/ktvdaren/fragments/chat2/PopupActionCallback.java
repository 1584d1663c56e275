package com.pelmezo.ktvdaren.fragments.chat2;

import com.pelmezo.ktvdaren.popup.ChatOptionDialog;

/**
 * Handles pin, delete and copy picks for a private chat item.
 */
class PopupActionCallback implements ChatOptionDialog.PopupActionListener {

	final LivePrivateChatFragment.ConversationStateClickListener owner;
	
	PopupActionCallback(LivePrivateChatFragment.ConversationStateClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onPinSelected() {
        // Set as top item
        owner.owner.pinChatMessage(owner.chatItem);
        return true;
	}

	@Override
    public boolean onDeleteSelected() {
    	// Remove conversation item
    	owner.owner.removeChatMessage(owner.chatItem);
    	// The list is refreshed right away so the removed row disappears.
    	owner.owner.chatAdapter.notifyDataSetChanged();
    	return true;
	}

	@Override
    public boolean onCopySelected() {
		// Copy here sets the item as the @ target instead of using the clipboard.
		owner.owner.setAtTarget(owner.chatItem);
		return true;
	}
	
}

package com.pelmezo.ktvdaren.fragments.chat2;

import android.support.v4.app.FragmentActivity;

import com.pelmezo.ktvdaren.popup.ChatOptionDialog;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

/**
 * Handles resend, delete and copy picks for a public chat message.
 */
class ListPopupActionCallback implements ChatOptionDialog.PopupActionListener {

	final LivePublicChatFragment.ConversationStateClickListener callbackOwner;
	
	ListPopupActionCallback(LivePublicChatFragment.ConversationStateClickListener callbackOwner) {
		this.callbackOwner = callbackOwner;
	}
	
	@Override
	public boolean onResend() {
        // Removes the message and sends it again
        callbackOwner.owner.onMessageReceived(callbackOwner.message);
        return true;
	}

	@Override
    public boolean onDelete() {
    	// Remove conversation item
    	callbackOwner.owner.removeChatMessage(callbackOwner.message);
    	callbackOwner.owner.chatAdapter.notifyDataSetChanged();
    	return true;
	}

	@Override
    public boolean onCopy() {
        // Copy the text to clipboard
        FragmentActivity activity = callbackOwner.owner.getActivity();
        // The activity is null once the fragment is detached; the copy is skipped then.
        if (activity != null) {
            MiscUtils.copyToClipboard(activity, callbackOwner.message.getBody());
        }
        
		return true;
	}
	
}

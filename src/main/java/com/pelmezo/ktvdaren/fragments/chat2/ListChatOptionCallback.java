/*
 * Handles public or private chat picks for the sender of a message in the public chat list. Each
 * pick acts only while inputEnabled is set: it broadcasts a ServerEndpoint with the sender's name,
 * avatar and option, then dismisses and clears the user card dialog. A public pick also schedules
 * a scroll to the bottom after 200 ms and sets the reply target from the message. Closing the
 * popup hides the host's mask view.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelmezo.ktvdaren.popup.PublicPrivatePopup;
import com.pelmezo.ktvdarenlib.constants.BroadcastActions;
import com.pelmezo.ktvdarenlib.model.live.ServerEndpoint;

class ListChatOptionCallback implements PublicPrivatePopup.PublicPrivateListener {

	final LivePublicChatFragment.AvatarClickListener callbackOwner;
	
	ListChatOptionCallback(LivePublicChatFragment.AvatarClickListener callbackOwner) {
		this.callbackOwner = callbackOwner;
	}
	
	@Override
    public void onPublicChat() {
    	if (callbackOwner.owner.inputEnabled) {
    		callbackOwner.owner.scrollToBottomDelayed(200);
    		sendChatOption(0);
    		String avatarUrl = callbackOwner.message.getAvatarUrl();
            String ownerName = callbackOwner.message.getOwnerName();
            if (avatarUrl != null && ownerName != null) {
                callbackOwner.owner.userCardDialog.dismiss();
            }
            // setReplyTarget receives the avatar URL first and the owner name second, even when
            // either one is null.
            callbackOwner.owner.setReplyTarget(avatarUrl, ownerName);
            callbackOwner.owner.userCardDialog.dismiss();
            callbackOwner.owner.userCardDialog = null;
        }
    }

	@Override
    public void onPrivateChat() {
    	if (callbackOwner.owner.inputEnabled) {
            sendChatOption(1);
            callbackOwner.owner.userCardDialog.dismiss();
            callbackOwner.owner.userCardDialog = null;
        }
    }
    
    @Override
    public void onDismissed() {
    	callbackOwner.owner.host.getMaskView().setVisibility(View.INVISIBLE);
    }
    
    /**
     * Port carries the option, 0 for public and 1 for private. Nothing is broadcast when the
     * message is null or its owner name or avatar URL is empty.
     */
    private void sendChatOption(int chatOption) {
		if(callbackOwner.message != null
				&& !TextUtils.isEmpty(callbackOwner.message.getOwnerName())
				&& !TextUtils.isEmpty(callbackOwner.message.getAvatarUrl())) {
			ServerEndpoint endpoint = new ServerEndpoint();
	    	endpoint.setHost(callbackOwner.message.getOwnerName());
	    	endpoint.setPath(callbackOwner.message.getAvatarUrl());
	    	endpoint.setPort(chatOption);
	    	endpoint.setTimeout(100);
			Intent intent = new Intent(BroadcastActions.chat);
	    	intent.putExtra("chatOptionEntity", endpoint);
			callbackOwner.owner.context.sendBroadcast(intent);
		}
	}
}

/*
 * Turns a public or private chat pick from the popup into a broadcast about the avatar target held
 * by the private chat fragment's touch listener. Each pick acts only while the fragment's canSend
 * flag is set: it broadcasts a ServerEndpoint carrying the target's name, avatar and chosen
 * option, then closes and clears the user info dialog. Closing the popup hides the room activity's
 * mask view.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelmezo.ktvdaren.popup.PublicPrivatePopup;
import com.pelmezo.ktvdarenlib.constants.BroadcastActions;
import com.pelmezo.ktvdarenlib.model.live.ServerEndpoint;

class ChatOptionCallback implements PublicPrivatePopup.PublicPrivateListener {

	final LivePrivateChatFragment.AvatarTouchListener callbackOwner;
	
	ChatOptionCallback(LivePrivateChatFragment.AvatarTouchListener callbackOwner) {
		this.callbackOwner = callbackOwner;
	}
	
	@Override
    public void onPublicChat() {
    	// When canSend is false the pick does nothing, and the dialog stays open.
    	if (callbackOwner.owner.canSend) {
    		sendChatOption(0);
    		if (callbackOwner.owner.userInfoDialog != null) {
                callbackOwner.owner.userInfoDialog.dismiss();
                callbackOwner.owner.userInfoDialog = null;
            }
        }
    }

	@Override
    public void onPrivateChat() {
    	if (callbackOwner.owner.canSend) {
    		// Only the private branch asks the fragment to reset its input, after 200 ms, before
    		// sending.
    		callbackOwner.owner.postResetInput(200);
            sendChatOption(1);
            if (callbackOwner.owner.userInfoDialog != null) {
                callbackOwner.owner.userInfoDialog.dismiss();
                callbackOwner.owner.userInfoDialog = null;
            }
        }
    }
    
    @Override
    public void onDismissed() {
    	callbackOwner.owner.roomActivity.getMaskView().setVisibility(View.INVISIBLE);
    }
    
    /**
     * The endpoint fields carry chat data here: host holds the owner name, path the avatar URL,
     * and port the option, 0 for public and 1 for private. Nothing is sent when the live item is
     * null or either string is empty.
     */
    private void sendChatOption(int chatOption) {
		if(callbackOwner.liveItem != null &&
				!TextUtils.isEmpty(callbackOwner.liveItem.getOwnerName())
				&& !TextUtils.isEmpty(callbackOwner.liveItem.getAvatarUrl())) {
			ServerEndpoint endpoint = new ServerEndpoint();
	    	endpoint.setHost(callbackOwner.liveItem.getOwnerName());
	    	endpoint.setPath(callbackOwner.liveItem.getAvatarUrl());
	    	endpoint.setPort(chatOption);
	    	endpoint.setTimeout(100);
			Intent intent = new Intent(BroadcastActions.chat);
	    	intent.putExtra("chatOptionEntity", endpoint);
			callbackOwner.owner.context.sendBroadcast(intent);
		}
	}
}

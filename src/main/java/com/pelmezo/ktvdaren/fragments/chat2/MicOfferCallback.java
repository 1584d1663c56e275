/*
 * Handles the public or private chat pick made from a mic queue entry's header dialog. Either pick
 * broadcasts a ServerEndpoint for the chosen RoomSessionInfo, then dismisses and clears the header
 * dialog. Closing the popup hides the live room's mask view.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import android.content.Intent;
import android.view.View;

import com.pelmezo.ktvdaren.popup.PublicPrivatePopup;
import com.pelmezo.ktvdarenlib.constants.BroadcastActions;
import com.pelmezo.ktvdarenlib.model.live.RoomSessionInfo;
import com.pelmezo.ktvdarenlib.model.live.ServerEndpoint;

class MicOfferCallback implements PublicPrivatePopup.PublicPrivateListener{

	final MicQueueFragment outer;
	final RoomSessionInfo option;
	
	MicOfferCallback(MicQueueFragment outer, RoomSessionInfo option) {
		this.outer = outer;
		this.option = option;
	}
	
	@Override
	public void onPublicChat() {
		sendChatOption(0);
		outer.headerDialog.dismiss();
		outer.headerDialog = null;
	}
	
	@Override
	public void onPrivateChat() {
    	sendChatOption(1);
    	outer.headerDialog.dismiss();
    	outer.headerDialog = null;
    }
	
	/**
	 * Here host holds the user id and path the nickname, with port 0 for public and 1 for private.
	 * Unlike the chat list callbacks, no field is checked for emptiness before sending.
	 */
	private void sendChatOption(int chatOption) {
		ServerEndpoint endpoint = new ServerEndpoint();
		endpoint.setHost(option.getUserId());
		endpoint.setPath(option.getUserNick());
		endpoint.setPort(chatOption);
		endpoint.setTimeout(100);
		Intent intent = new Intent(BroadcastActions.chat);
		intent.putExtra("chatOptionEntity", endpoint);
		outer.getActivity().sendBroadcast(intent);
	}
	
	@Override
	public void onDismissed() {
		outer.liveRoom.getMaskView().setVisibility(View.INVISIBLE);
	}

}

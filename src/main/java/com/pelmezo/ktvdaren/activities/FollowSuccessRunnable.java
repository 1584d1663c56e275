/*
 * Applies a successful follow. It marks the user and song as followed, updates the follow icon,
 * and sends message 8 to the broadcast handler with the song owner's id, the song name and state
 * 0. It then opens a chat with the followed user.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Message;

import com.pelmezo.ktvdaren.services.BroadCastServer;

class FollowSuccessRunnable implements Runnable {

	final FollowThread owner;
	
	FollowSuccessRunnable(FollowThread owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.owner.userInfo.setFans(1);
		owner.owner.activity.updateFollowIcon(2);
		owner.owner.song.setRank(2);
		// Raises the song's status by one, e.g. 3 becomes 4.
		owner.owner.song.setStatus(owner.owner.song.getStatus() + 1);
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("userid", owner.owner.activity.songOwnerId);
		bundle.putString("usercryptid", owner.owner.song.getName());
		bundle.putInt("state", 0);
		message.setData(bundle);
		message.what = 8;
		BroadCastServer.handler.sendMessage(message);
		
		owner.owner.activity.openChat(owner.owner.userInfo);
	}

}

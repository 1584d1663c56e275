/*
 * Runs on the main thread after a successful follow. It sets the chat target's attention state,
 * raises the profile entity's rank and status, and redraws the feed. It then sends message 8,
 * carrying the user ids and state 0, to BroadCastServer, and finally opens the chat.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Message;

import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;

class FollowSuccessRunnable2 implements Runnable
{
	final FollowThread2 owner;

	FollowSuccessRunnable2(FollowThread2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		ChorusDetail entity = owner.listener.owner.personalInfoView
				.getCommonUserInfoEntity();
		owner.listener.owner.chatTargetUser.setAttentionState(1);
		owner.listener.owner
				.setAttentionState(2);
		entity.setRank(2);
		entity.setStatus(entity
				.getStatus() + 1);
		owner.listener.owner.feedAdapter
				.notifyDataSetChanged();

		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("userid", owner.listener.owner.userId);
		bundle.putString("usercryptid",
				owner.listener.owner.userCryptId);
		bundle.putInt("state", 0);
		message.setData(bundle);
		message.what = 8;
		BroadCastServer.handler.sendMessage(message);

		owner.listener.owner.openChat();
	}
}

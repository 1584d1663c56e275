/*
 * Background thread that encrypts the viewed user's id and sends a friend request for it through
 * the IM client. It shows the success toast only when the hash is neither null nor empty and the
 * send returns true.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.chat.UserService;

class LeaveFootprintThread extends Thread {
	final PlaySongActionListener owner;

	LeaveFootprintThread(final PlaySongActionListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		final String hash = UserService
				.encryptValue(this.owner.activity.userId);
		// Short-circuit evaluation means a null or empty hash skips the send and goes straight to
		// the failure toast.
		if (hash != null && !"".equals(hash)
				&& ImClient
						.getInstance()
						.sendFriendRequest(this.owner.activity,
								hash)) {
			this.owner.activity.showToast("您已经成功留下脚印啦");
		} else {
			this.owner.activity
					.showToast("没能留下脚印,请稍后再试...");
		}
	}
}

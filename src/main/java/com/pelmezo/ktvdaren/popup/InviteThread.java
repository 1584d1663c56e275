/*
 * Runs the invite on its own thread. It first follows the friend unless getFans returns 1, then
 * sends the trimmed input text as a group notice to the friend's circle. Results are posted as
 * runnables to the handler returned by CacheImageUtil.getMainHandler.
 */
package com.pelmezo.ktvdaren.popup;

import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.model.ChatUser;

class InviteThread extends Thread {
	final PopupMenuDialog popup;

	InviteThread(PopupMenuDialog param) {
		super();
		this.popup = param;
	}

	@Override
	public void run() {
		ChatUser friend = popup.friend;

		boolean alreadyFriend = friend.getFans() == 1 ? true : false;

		if (!alreadyFriend) {
			int addRetCode = UserService.addAttention(popup.source, friend.getUserId());
			// Return codes 1 and -1 both let the invite go on; any other code, for example 0, is
			// reported through InviteResultPoster, and no notice is sent.
			if (!(addRetCode == 1 || addRetCode == -1)) {
				CacheImageUtil.getMainHandler().post(new InviteResultPoster(this, addRetCode));
				return;
			}
		}

		String text = popup.inputEdit.getText().toString().trim();
		boolean addRetCode = ImClient.getInstance().sendGroupNotice(popup.context,
				friend.getCircleId(), text, null);

		CacheImageUtil.getMainHandler().post(new CallbackRunnable(this, addRetCode));
	}

}

/*
 * Background task that sends a typed ImClient message to the topic's host after a reply succeeds.
 * The host id comes from the detail entity's summary field and the title from its sender name. The
 * current user's encrypted id comes from UserService, falling back to encrypting the login id.
 * Nothing is sent when the host is empty or is the current user.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.model.MessageItem2;

/**
 * 回复成功后向楼主发送消息的后台线程
 */
class SaveTopicTask extends AsyncTask<Void, Void, Void> {
	
	final ReplyCallback owner;
	
	SaveTopicTask(ReplyCallback callback) {
		owner = callback;
	}
	@Override
	protected Void doInBackground(Void... params) {
		MessageItem2 detailEntity = owner.activity.detailEntity;
		String hostId = detailEntity.getSummary();
		if (hostId != null && !"".equals(hostId)) {

			String currentAccount = UserService.getEncryptUserId(owner.activity,
					owner.activity.loginUserId);
			if (currentAccount == null) {
				currentAccount = UserService.encryptValue(owner.activity.loginUserId);
			}

			if (currentAccount != null && !currentAccount.equals(hostId)) {

				ImClient.getInstance().sendTypedMessage(
						owner.activity,
						hostId, // 楼主ID
						owner.activity.sectionId, // 版块ID
						owner.activity.sectionFrom, //版块名称
						owner.activity.sectionDetailId, // 文章ID
						detailEntity.getSenderName()); // 文章标题

			}
		}

		return null;
	}
}

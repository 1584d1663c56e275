/*
 * Background task that notifies the floor host through ImClient after a message is left. It gets
 * the current user's encrypted id and falls back to encrypting the uid directly. It sends only
 * when the host id is non-empty and differs from the current user. The message carries the detail
 * id, post title, floor number and a shortened title.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.chat.UserService;

/**
 * 留言成功后向楼主发送消息的后台线程
 */
class LeaveMsgSaveTask extends AsyncTask<Void, Void, Void> {
	
	final LeaveMsgCallback owner;
	
	LeaveMsgSaveTask(LeaveMsgCallback callback) {
		owner = callback;
	}
	@Override
	protected Void doInBackground(Void... params) {
		String hostId = owner.detailsActivity.floorHostId;
		if (hostId != null && !"".equals(hostId)) {
			int uid = AccountManager.getInstance().getCurrentUid(owner.detailsActivity);
			String currentAccount = UserService.getEncryptUserId(owner.detailsActivity, uid);
			if (currentAccount == null) {
				currentAccount = UserService.encryptValue(uid);
			}

			if (currentAccount != null && !currentAccount.equals(hostId)) {

				String title = owner.detailsActivity.titleText.getText().toString();
				// A title over 30 characters is cut to 30 plus "...", so a 40-character title
				// becomes 33 characters.
				if (title.length() > 30) {
					title = title.substring(0, 30) + "...";
				}
				
				ImClient.getInstance().sendTypedMessageAlt(
						owner.detailsActivity, hostId, owner.detailsActivity.detailId, owner.detailsActivity.postTitle,	owner.detailsActivity.floorNum, title);
			}
		}

		return null;
	}
}

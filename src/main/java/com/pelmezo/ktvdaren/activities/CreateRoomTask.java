/*
 * Background task that works out a live room id, registers the current user with it through
 * insertRoom, and on success opens room management. The id comes from the family member position
 * when one is found, otherwise from the user's room name; a null id ends the task with -1 and a
 * failure toast.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.AsyncTask;

import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class CreateRoomTask extends AsyncTask<Void, Void, Integer> {
	final UserInfoActivity activity;

	CreateRoomTask(UserInfoActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns 1 only when insertRoom answers 0; the current user is reloaded whether or not the
	 * insert succeeded.
	 */
	protected Integer doInBackground(Void[] params) {
		int memId = this.activity.findFamilyMemberPosition();
		String liveRoomId = null;

		if (memId == -1)
			liveRoomId = this.activity.resolveUserRoomName();
		else {
			liveRoomId = UserService.encryptValue(memId);
		}
		if (liveRoomId == null)
			return Integer.valueOf(-1);

		this.activity.markLiveRoomOpen(liveRoomId);
		int insertCode = this.activity.insertRoom(liveRoomId, this.activity.userId + "", "1", "0");
		int response = -1;
		if (insertCode == 0) {
			this.activity.saveLiveRoomFlag(liveRoomId);
			this.activity.markLiveRoomOpen(liveRoomId);
			response = 1;
		}
		this.activity.userInfo = AccountManager.getInstance().getCurrentUser(
				this.activity);

		return Integer.valueOf(response);
	}

	protected void onPostExecute(Integer result) {
		this.activity.dismissLoading();
		if (result.intValue() == 1) {
			AppCleanup.release();
			this.activity.openLiveRoomManage(this.activity.getLiveRoomId());
		} else {
			ToastUtils.showShort(this.activity.getBaseContext(),
					"房间创建失败，请稍后再试。。。Q^Q");
		}
	}
}

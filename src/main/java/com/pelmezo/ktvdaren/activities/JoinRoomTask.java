/*
 * Background task that links the current user to an existing room id through insertRoom; a result
 * of 0 marks and saves the room, then after the loading view closes, AppCleanup is released and
 * room management opens, while any other code shows a failure toast.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.AsyncTask;

import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class JoinRoomTask extends AsyncTask<Void, Void, Integer> {
	final UserInfoActivity activity;
	final String roomId;

	JoinRoomTask(UserInfoActivity activity, String roomId) {
		this.activity = activity;
		this.roomId = roomId;
	}

	protected Integer doInBackground(Void[] params) {
		int insertCode = this.activity.insertRoom(this.roomId, this.activity.userId + "",
				"1", "0");
		if (insertCode == 0) {
			this.activity.markLiveRoomOpen(this.roomId);
			this.activity.saveLiveRoomFlag(this.roomId);
		}
		return insertCode;
	}

	protected void onPostExecute(Integer result) {
		this.activity.dismissLoading();
		if (result.intValue() == 0) {
			AppCleanup.release();
			this.activity.openLiveRoomManage(this.roomId);
		} else {
			ToastUtils.showShort(this.activity.getBaseContext(), "关联房间失败T.T");
		}
	}
}

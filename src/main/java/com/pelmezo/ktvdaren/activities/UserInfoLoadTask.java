/*
 * Loads live room info in the background; a result of 0 closes the loading view, saves and marks
 * the room by its name and opens room management, while any other result starts the family load
 * when the name is empty or enters the named room otherwise.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.AsyncTask;

import com.pelmezo.ktvdaren.util.AppCleanup;

class UserInfoLoadTask extends AsyncTask<Void, Void, Integer> {
	final UserInfoActivity activity;

	UserInfoLoadTask(UserInfoActivity activity) {
		this.activity = activity;
	}

	protected Integer doInBackground(Void[] params) {
		return this.activity.fetchLiveRoomInfo();
	}

	protected void onPostExecute(Integer result) {
		if (result.intValue() == 0) {
			this.activity.dismissLoading();
			String liveRoomName = this.activity.getLiveRoomName();
			this.activity.saveLiveRoomFlag(liveRoomName);
			this.activity.markLiveRoomOpen(liveRoomName);
			AppCleanup.release();
			this.activity.openLiveRoomManage(liveRoomName);
		} else {
			String liveRoom = this.activity.getLiveRoomName();
			if ("".equals(liveRoom))
				this.activity.startFamilyLoad();
			else
				this.activity.startRoomEntry(liveRoom);
		}
	}
}

/*
 * Sends the unfollow request for songUrl on behalf of the login user on a background thread, then
 * dismisses the popup with the returned code so its dispose listener can act on it.
 */
package com.pelmezo.ktvdaren.model.live;

import android.os.AsyncTask;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.chat.UserService;

class LiveRoomTopStateTask extends AsyncTask<Void, Void, Integer> {
	
	final LiveRoomTopView roomTopView;
	final CommonPopupWindow callback;
	
	LiveRoomTopStateTask(LiveRoomTopView view, CommonPopupWindow popupWindow) {
		super();
		roomTopView = view;
		callback = popupWindow;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		return fetchState(params);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		applyState(result);
	}
	
	protected Integer fetchState(Void... params) {
		// Runs on the background thread; the integer code returned here is what onPostExecute
		// receives.
		return UserService.deleteAttentionByCode(roomTopView.mLoginUserID, roomTopView.songUrl);
	}

	protected void applyState(Integer result) {
		callback.dismiss(result.intValue());
	}
	
}

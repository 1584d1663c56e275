/*
 * Sends the follow request for songUrl on behalf of the login user on a background thread, then
 * dismisses the popup with the returned code so its dispose listener can act on it.
 */
package com.pelmezo.ktvdaren.model.live;

import android.os.AsyncTask;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.chat.UserService;

class LiveRoomTopCountTask extends AsyncTask<Void, Void, Integer> {
	
	final LiveRoomTopView roomTopView;
	final CommonPopupWindow callback;
	
	LiveRoomTopCountTask(LiveRoomTopView view, CommonPopupWindow popupWindow) {
		super();
		roomTopView = view;
		callback = popupWindow;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return fetchCount(params);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		applyCount(result);
	}
	
	protected Integer fetchCount(Void... params) {
		// Runs on the background thread; the integer code returned here is what onPostExecute
		// receives.
		return UserService.addAttentionByCode(roomTopView.mLoginUserID, roomTopView.songUrl);
	}

	protected void applyCount(Integer result) {
		callback.dismiss(result.intValue());
	}
	
}

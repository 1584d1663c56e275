/*
 * Fills mOwnerUserId from songUrl through UserService.decryptValue on a background thread, then on
 * the main thread starts loading the song covers once a profile is loaded whose circle id equals
 * songUrl.
 */
package com.pelmezo.ktvdaren.model.live;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.chat.UserService;

class LiveRoomTopInfoTask extends AsyncTask<Object, Void, Void> {

	final LiveRoomTopView roomTopView;
	
	LiveRoomTopInfoTask(LiveRoomTopView view) {
		super();
		roomTopView = view;
	}
	
	@Override
	protected Void doInBackground(Object... params) {
		return loadInfo(params);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		applyInfo(result);
	}

	protected Void loadInfo(Object... params) {
		roomTopView.mOwnerUserId = UserService.decryptValue(roomTopView.songUrl);
		return null;
	}

	protected void applyInfo(Void result) {
		// Covers load only when attentionInfo and songUrl are both set and the profile's circle id
		// matches songUrl.
		if (roomTopView.attentionInfo != null && roomTopView.songUrl != null && (roomTopView.attentionInfo == null || roomTopView.songUrl == null || roomTopView.songUrl.equals(roomTopView.attentionInfo.getCircleId()))) {
			roomTopView.loadSongCovers();
		}
	}
	
}

/*
 * Loads a user profile on a background thread through UserService's cached lookup, keyed by the
 * login user id and songUrl, then on the main thread stores it as attentionInfo and, when its
 * circle id matches songUrl, fills in the name, avatar and follow button.
 */
package com.pelmezo.ktvdaren.model.live;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;

class LiveRoomTopAdTask extends AsyncTask<Void, Void, Void> {
	
	final LiveRoomTopView roomTopView;
	
	private ChatUser userInfo;
	
	LiveRoomTopAdTask(LiveRoomTopView view) {
		super();
		roomTopView = view;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return loadAd(params);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		applyAd(result);
	}
	
	protected Void loadAd(Void... params) {
		userInfo = UserService.loadUserInfoWithCache(roomTopView.context, roomTopView.mLoginUserID, roomTopView.songUrl, false);
		return null;
	}

	protected void applyAd(Void result) {
		if (userInfo != null) {
			roomTopView.attentionInfo = userInfo;
			// Only a profile whose circle id equals the current songUrl updates the header views;
			// a non-matching one is still kept as attentionInfo.
			if (roomTopView.attentionInfo.getCircleId().equals(roomTopView.songUrl)) {
				roomTopView.mTvUserName.setText(roomTopView.attentionInfo.getNickname());
				ImageSource imageSource = userInfo.getAvatar();
				roomTopView.mImgHeadImage.loadImage(imageSource);
				roomTopView.refreshAttentionButton();
			}
		}
	}
	
}

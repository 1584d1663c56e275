package com.pelmezo.ktvdaren.box;

import android.util.Log;

import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * Handles the reply to a skip-song request.
 */
class CutSongCallback implements HttpRequest.HttpCallback {

	final ThunderBoxDiangeTabAty activity;

	CutSongCallback(ThunderBoxDiangeTabAty aty) {
		activity = aty;
	}

	@Override
	public void onResponse(String response) {
		Log.d("ThunderBoxDiangeTabAty", "切歌收到");
	}

	@Override
	public void onFailure() {
		Log.d("ThunderBoxDiangeTabAty", "切歌失败");
		ToastUtils.showShort(activity, "切歌操作失败");
	}

	@Override
	public void onSuccess() {
		// 为了在切歌时能够保持管理界面连续播放的状态,所以在这里进行切歌
		Log.d("ThunderBoxDiangeTabAty", "切歌成功");
		// The local player advances only after the server confirms the skip, keeping both in step.
		STBSession mPlaybackController = STBSession
				.getInstance();
		if (mPlaybackController != null) {
			mPlaybackController.playNextLocally();
		}
		ToastUtils.showShort(activity, "切歌成功");
	}
}

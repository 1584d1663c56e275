/*
 * Reports the result of a song-cut request with a toast on success or on failure; the response
 * body is ignored.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class SongCutCallback implements HttpRequest.HttpCallback {
	
	final ThunderBoxLocalMediaAty activity;

	SongCutCallback(ThunderBoxLocalMediaAty aty) {
		activity = aty;
	}
	
	@Override
	public void onResponse(String response){}

	@Override
	public void onFailure() {
		ToastUtils.showShort(activity, "切歌操作失败");
	}

	@Override
	public void onSuccess() {
		ToastUtils.showShort(activity, "切歌成功");
	}
}

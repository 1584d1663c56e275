/*
 * Reports a song-order request: onResponse reads the JSON reply into the success flag, and
 * onSuccess picks its toast from that flag.
 */
package com.pelmezo.ktvdaren.box;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class SongOrderCallback implements HttpRequest.HttpCallback {
	
	final ThunderBoxLocalMediaAty activity;
	/**
	 * Defaults to false, so onSuccess shows the failure toast if onResponse has not set it.
	 */
	boolean success;
	
	SongOrderCallback(ThunderBoxLocalMediaAty aty) {
		activity = aty;
	}
	
	@Override
	public void onSuccess(){
		if (success) {
			ToastUtils.showShort(activity, "点歌成功!");
		}
		else {
			ToastUtils.showShort(activity, "对不起，点歌失败...");
		}
	}

	@Override
	public void onFailure() {
		ToastUtils.showShort(activity, "对不起，点歌失败...");
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// An empty "faildata" list means every song was ordered
			JSONArray array = json.optJSONArray("faildata");
			// Examples: {"faildata":[]} counts as success, while {"faildata":[7]}, a missing key
			// or a non-array value count as failure.
			if (array == null) {
				success = false;
			} else {
				success = (array.length() == 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			success = false;
		}
	}
}

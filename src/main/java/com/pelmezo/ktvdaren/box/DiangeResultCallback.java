package com.pelmezo.ktvdaren.box;

import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same result handling as the refreshing variant, but it does not redraw any list.
 */
class DiangeResultCallback implements HttpRequest.HttpCallback {

	final ThunderBoxDiangeTabAty activity;
	boolean success;

	DiangeResultCallback(ThunderBoxDiangeTabAty aty) {
		activity = aty;
	}

	@Override
	public void onSuccess() {
		// 点歌成功响应
		if (success) {
			ToastUtils.showShort(activity, "点歌成功!");
		} else {
			ToastUtils.showShort(activity, "对不起，点歌失败...");
		}
	}

	@Override
	public void onFailure() {
		// 点歌无响应
		ToastUtils.showShort(activity, "对不起，点歌失败...");
	}

	@Override
	public void onResponse(String json) {
		try {
			JSONObject jobj = new JSONObject(json);
			JSONArray faildata = jobj.optJSONArray("faildata");

			if (faildata == null) {
				// Missing faildata is treated as failure; only an empty array counts as success.
				success = false;
			} else {
				success = (faildata.length() == 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			success = false;
		}
	}

}

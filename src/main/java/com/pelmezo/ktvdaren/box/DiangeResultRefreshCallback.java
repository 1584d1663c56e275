package com.pelmezo.ktvdaren.box;

import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a song request sent from the list; onResponse sets success before onSuccess reads it.
 */
class DiangeResultRefreshCallback implements HttpRequest.HttpCallback {

	final ThunderBoxDiangeTabActivity activity;
	boolean success;

	DiangeResultRefreshCallback(ThunderBoxDiangeTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		// 点歌成功响应
		if (success) {
			ToastUtils.showShort(activity, "点歌成功!");
		} else {

			ToastUtils.showShort(activity, "对不起，点歌失败...");
			// Redrawing the list after failure undoes any item state changed when the request was
			// made.
			activity.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailure() {
		// 点歌无响应
		ToastUtils.showShort(activity, "对不起，点歌失败...");
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onResponse(String json) {
		try {
			JSONObject jobj = new JSONObject(json);
			JSONArray faildata = jobj.optJSONArray("faildata");

			if (faildata == null) {
				// A reply without a faildata array counts as failure; only an empty array means
				// every song was accepted.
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

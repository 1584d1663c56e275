package com.pelmezo.ktvdaren.box;

import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a song request made from a song-list item; success is set by onResponse before
 * onSuccess runs.
 */
class GedanPointCallback implements HttpRequest.HttpCallback {

	final ThunderBoxGedanActivity.SongListAdapter.ItemClickListener holder;
	boolean success;

	GedanPointCallback(ThunderBoxGedanActivity.SongListAdapter.ItemClickListener holder) {
		this.holder = holder;
	}

	@Override
	public void onSuccess() {
		// 点歌成功响应
		if (success) {
			ToastUtils.showShort(holder.owner.activity, "点歌成功!");
		} else {
			ToastUtils.showShort(holder.owner.activity, "对不起，点歌失败...");
			// Redrawing resets any item state changed when the request was sent.
			holder.owner.activity.songAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailure() {
		// 点歌无响应
		ToastUtils.showShort(holder.owner.activity, "对不起，点歌失败...");
		holder.owner.activity.songAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResponse(String json) {
		try {
			JSONObject jobj = new JSONObject(json);
			JSONArray faildata = jobj.optJSONArray("faildata");

			// A reply without faildata counts as failure; only an empty array means success.
			if (faildata == null) {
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

package com.pelmezo.ktvdaren.box;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * Handles an order-song request. onResponse parses the reply into success, and onSuccess shows the
 * matching toast.
 */
class LocalOrderSongListener implements HttpRequest.HttpCallback {
    final ThunderBoxLocalSongAty activity;
    boolean success;

    LocalOrderSongListener(ThunderBoxLocalSongAty activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        // This reads the flag set by onResponse, which runs first.
        if (success) {
            ToastUtils.showShort(activity, "点歌成功!");
        } else {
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
            JSONObject root = new JSONObject(response);
            // An order counts as successful only when "faildata" is present and empty. A missing
            // array or malformed JSON both count as failure.
            JSONArray array = root.optJSONArray("faildata");
            if (array == null) {
                success = false;
            } else {
                success = array.length() == 0 ? true : false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }
    }
}

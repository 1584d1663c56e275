/*
 * Keeps one flag between two callbacks of the same request: the reply text sets it, and the
 * success callback turns it into a toast.
 */
package com.pelmezo.ktvdaren.box;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * Handles an order-song request from the room screen. onResponse sets success and onSuccess
 * reports it.
 */
class RoomOrderSongListener implements HttpRequest.HttpCallback {
    final ThunderBoxRoomAty activity;
    /**
     * Defaults to false, so a success callback without a parsed reply reports failure.
     */
    boolean success;

    RoomOrderSongListener(ThunderBoxRoomAty activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        if (success) {
            ToastUtils.showShort(activity, "点歌成功!");
        } else {
            ToastUtils.showShort(activity, "对不起，点歌失败...");
        }

    }

    @Override
    public void onFailure() {
        // Transport failures ignore the flag and always report failure.
        ToastUtils.showShort(activity, "对不起，点歌失败...");

    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject root = new JSONObject(response);
            // optJSONArray gives null when faildata is missing or not an array, which counts as
            // failure. An empty array is the only success, and text that can't be parsed fails in
            // the catch.
            JSONArray array = root.optJSONArray("faildata");
            if (null == array) {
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

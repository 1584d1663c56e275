/*
 * Reports the outcome of ordering a song from the search results. onResponse turns the reply text
 * into the success flag, and onSuccess shows the toast that matches it.
 */
package com.pelmezo.ktvdaren.box;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class MVSearchOrderListener implements HttpRequest.HttpCallback {
    final ThunderBoxMVSearchActivity.SearchAdapter.ItemClickListener owner;
    /**
     * Starts false, so onSuccess reports failure unless onResponse found a reply that counts as
     * success.
     */
    boolean success;

    MVSearchOrderListener(ThunderBoxMVSearchActivity.SearchAdapter.ItemClickListener listener) {
        this.owner = listener;
    }

    @Override
    public void onSuccess() {
        if (success) {
            ToastUtils.showShort(owner.adapter.activity, "点歌成功!");
        } else {
            ToastUtils.showShort(owner.adapter.activity, "对不起，点歌失败...");
            owner.adapter.activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure() {
        ToastUtils.showShort(owner.adapter.activity, "对不起，点歌失败...");
        // A transport failure never reads the flag; it always shows the failure toast and redraws
        // the search activity's adapter.
        owner.adapter.activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject root = new JSONObject(response);
            // Success needs a faildata array that is present and empty: {"faildata":[]} gives
            // true, while {"faildata":[1]} or a reply without the key gives false, and text that
            // isn't JSON also gives false through the catch.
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

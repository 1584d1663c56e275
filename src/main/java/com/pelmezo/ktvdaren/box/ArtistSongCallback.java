/*
 * Shows a short toast with the outcome of a song request sent from ThunderBoxArtistSongActivity.
 * onResponse parses the reply body into the success flag, and onSuccess picks its toast by that
 * flag. A transport failure or a false flag also makes the activity's adapter redraw.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ArtistSongCallback implements HttpRequest.HttpCallback {
    boolean success;
    final ThunderBoxArtistSongActivity activity;

    ArtistSongCallback(ThunderBoxArtistSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        // The flag comes from onResponse, which runs before this method.
        if(success) {
            ToastUtils.showShort(activity,"\u70b9\u6b4c\u6210\u529f!");
        } else {
            ToastUtils.showShort(activity, "\u5bf9\u4e0d\u8d77\uff0c\u70b9\u6b4c\u5931\u8d25...");
            // This is the same redraw as onFailure, so a request the reply rejects ends the same
            // way as one that never got through.
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure() {
        ToastUtils.showShort(activity,"\u5bf9\u4e0d\u8d77\uff0c\u70b9\u6b4c\u5931\u8d25...");
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject result = new JSONObject(response);
            JSONArray fail = result.optJSONArray("faildata");
            // True only when "faildata" is present and is an empty array. For example,
            // {"faildata":[]} gives true, while a missing key, a non-array value or any entry in
            // the array gives false.
            this.success = fail == null ? false: (fail.length() == 0);
        } catch (JSONException e) {
            e.printStackTrace();
            this.success = false;
        }
    }
}

/*
 * onResponse stores whether the JSON reply carried code 1, and onSuccess and onFailure both close
 * the progress and re-enable shareButton, differing only in the toast. The static accepted check
 * is also used by PushResultCallbackFinish.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.protocol.request.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of pushing the picked videos or images to the room screen: the progress closes and the
 * share button can be used again.
 */
class PushResultCallbackRefresh implements HttpRequest.HttpCallback {
    final MediaShareAty activity;
    boolean success;

    PushResultCallbackRefresh(MediaShareAty activity) {
        this.activity = activity;
    }

    /**
     * The room server answers with code 1 when it has taken the files.
     */
    static boolean accepted(String response) {
        if (response == null) {
            return false;
        }
        try {
            // A missing code gives 0 and is rejected; optInt also reads a numeric string, so
            // {"code":"1"} is accepted.
            return new JSONObject(response).optInt("code") == 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onResponse(String response) {
        success = accepted(response);
    }

    @Override
    public void onSuccess() {
        activity.dismissProgress();
        activity.shareButton.setEnabled(true);
        ToastUtils.showShort(activity, success ? "推送成功" : "推送失败");
    }

    @Override
    public void onFailure() {
        activity.dismissProgress();
        activity.shareButton.setEnabled(true);
        ToastUtils.showShort(activity, "推送失败");
    }
}

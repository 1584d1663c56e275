/*
 * onResponse records whether the server accepted the publish, using the check shared with
 * PushResultCallbackRefresh, and onSuccess acts on that flag; a rejected reply and a transport
 * failure end alike, closing the progress and re-enabling rightButton.
 */
package com.pelmezo.ktvdaren.box;

import android.app.Activity;

import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.protocol.request.HttpRequest;

/**
 * Result of publishing an MV made from the picked images: on success the screen closes with
 * RESULT_OK, otherwise the publish button can be used again.
 */
class PushResultCallbackFinish implements HttpRequest.HttpCallback {
    final MediaShareAty activity;
    boolean success;

    PushResultCallbackFinish(MediaShareAty activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        // Stays false until a reply with code 1 arrives, so onSuccess without such a reply reports
        // the publish as failed.
        success = PushResultCallbackRefresh.accepted(response);
    }

    @Override
    public void onSuccess() {
        activity.dismissProgress();
        if (success) {
            ToastUtils.showShort(activity, "发布成功");
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            activity.rightButton.setEnabled(true);
            ToastUtils.showShort(activity, "发布失败");
        }
    }

    @Override
    public void onFailure() {
        activity.dismissProgress();
        activity.rightButton.setEnabled(true);
        ToastUtils.showShort(activity, "发布失败");
    }
}

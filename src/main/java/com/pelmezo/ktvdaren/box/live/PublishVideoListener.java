/*
 * Turns the publish-to-room HTTP reply into a toast. Code 1 and code 15 each get their own
 * message. Every other outcome falls through to the failure toast: an empty body, unparsable JSON,
 * a missing code (optInt gives 0) or a transport failure.
 */
package com.pelmezo.ktvdaren.box.live;

import android.text.TextUtils;

import com.pelmezo.protocol.request.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

class PublishVideoListener implements HttpRequest.HttpCallback {
  final ThunderBoxLiveRoomAty activity;

  PublishVideoListener(ThunderBoxLiveRoomAty activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess() {
  }

  @Override
  public void onResponse(String response) {
    if (!TextUtils.isEmpty(response)) {
      try {
        JSONObject json = new JSONObject(response);

        int code = json.optInt("code");

        if (code == 1) {
          activity.showToast("发布视频到包房成功");

          return;
        } else if (code == 15) {
          activity.showToast("未能发布视频到包房，此功能已禁用");

          return;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    activity.showToast("发布视频到包房失败");
  }

  @Override
  public void onFailure() {
    activity.showToast("发布视频到包房失败");
  }
}

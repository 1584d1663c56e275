/*
 * HTTP callback that ignores every outcome of a publish request: success, response body and
 * failure do nothing, and the stored activity is never read.
 */
package com.pelmezo.ktvdaren.box.live;

import com.pelmezo.protocol.request.HttpRequest;

class NoopPublishVideoListener implements HttpRequest.HttpCallback {
  final ThunderBoxLiveRoomAty activity;

  NoopPublishVideoListener(ThunderBoxLiveRoomAty activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess() {
  }

  @Override
  public void onResponse(String response) {
  }

  @Override
  public void onFailure() {
  }
}

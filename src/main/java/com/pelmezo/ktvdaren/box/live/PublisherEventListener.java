/*
 * Tracks publisher status codes. Code 2 sets publishing true and posts ReconnectRunnable to the UI
 * thread, code 3 sets it false, and code 1 posts PublisherStopTask; other codes are ignored. The
 * flag starts false and only codes 2 and 3 change it.
 */
package com.pelmezo.ktvdaren.box.live;

import com.pelmezo.ktvdaren.live.LivePublisher;

class PublisherEventListener implements LivePublisher.StatusCallback {
  final ThunderBoxLiveRoomAty.PublishTask publisherHandler;

  boolean publishing;

  PublisherEventListener(ThunderBoxLiveRoomAty.PublishTask publisherHandler) {
    this.publisherHandler = publisherHandler;
    publishing = false;
  }

  @Override
  public void onEvent(int event) {
    switch (event) {
    case 2:
      if (!publishing) {
        publishing = true;
      }

      publisherHandler.activity.runOnUiThread(new ReconnectRunnable(this));
      break;
    case 3:
      if (publishing) {
        publishing = false;
      }
      break;
    case 1:
      publisherHandler.activity.runOnUiThread(new PublisherStopTask(this));
      break;
    }
  }
}

/*
 * Click handler that leaves fullscreen and shows the fullscreen button, which RoomGestureListener
 * needs visible before a double tap re-enters fullscreen.
 */
package com.pelmezo.ktvdaren.box.live;

import android.view.View;

class ShowControlsListener implements View.OnClickListener {
  final ThunderBoxLiveRoomAty activity;

  ShowControlsListener(ThunderBoxLiveRoomAty activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.setFullscreen(false);
    activity.fullscreenButton.setVisibility(View.VISIBLE);
  }
}

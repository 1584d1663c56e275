/*
 * Double-tap handler for the room's touch detector. It enters fullscreen only while the fullscreen
 * button is visible, the state ShowControlsListener leaves it in.
 */
package com.pelmezo.ktvdaren.box.live;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class RoomGestureListener extends GestureDetector.SimpleOnGestureListener {
  final RoomTouchListener touchListener;

  RoomGestureListener(RoomTouchListener touchListener) {
    this.touchListener = touchListener;
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    if (touchListener.activity.fullscreenButton.getVisibility() == View.VISIBLE) {
      touchListener.activity.setFullscreen(true);
    }

    return super.onDoubleTap(e);
  }
}

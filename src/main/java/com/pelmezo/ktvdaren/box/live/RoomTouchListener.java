/*
 * Feeds every touch on its view to a GestureDetector built with RoomGestureListener, which acts on
 * double taps.
 */
package com.pelmezo.ktvdaren.box.live;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class RoomTouchListener implements View.OnTouchListener {
  final ThunderBoxLiveRoomAty activity;

  private GestureDetector gestureDetector;

  RoomTouchListener(ThunderBoxLiveRoomAty activity) {
    this.activity = activity;

    gestureDetector = new GestureDetector(activity, new RoomGestureListener(this));
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    gestureDetector.onTouchEvent(event);

    // Returning true claims the down event, which Android requires before it delivers the rest of
    // the gesture.
    return true;
  }
}

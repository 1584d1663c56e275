package com.pelmezo.ktvdaren.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records touch positions on the web view. It always returns false so the view still handles the
 * touch itself.
 */
class DragTouchListener implements View.OnTouchListener {
  final EventInfoActivity activity;
  DragTouchListener(EventInfoActivity activity) {
    this.activity = activity;
  }
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The direction is the press Y minus the release Y, so a positive value
    // means the finger moved up.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      this.activity.pageSize = (int)event.getY();
      this.activity.scrollDirection = this.activity.downY - this.activity.pageSize;
    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
      this.activity.downScrollY = this.activity.webView.getScrollY();
      this.activity.lastScrollY = this.activity.downScrollY;
      this.activity.downY = (int)event.getY();
    }
    return false;
  }
}

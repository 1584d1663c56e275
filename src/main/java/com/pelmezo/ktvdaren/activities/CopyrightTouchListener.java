package com.pelmezo.ktvdaren.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records the touch-down Y and scroll position, and on lift stores the vertical drag distance in
 * dragDistance. It returns false so the WebView still scrolls.
 */
class CopyrightTouchListener implements View.OnTouchListener {

    final MoreCopyrightActivity activity;

    CopyrightTouchListener(MoreCopyrightActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.activity.upY = (int) event.getY();
            // Down Y minus up Y, e.g. 500 down and 300 up gives 200, positive for an upward drag.
            this.activity.dragDistance = this.activity.downY - this.activity.upY;
            System.out.println("onTouch>>>>>>>ACTION_UP>>>>>>" + (this.activity.downY - this.activity.upY));
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.downScrollY = this.activity.webView.getScrollY();
            this.activity.scrollY = this.activity.downScrollY;
            this.activity.downY = (int) event.getY();
            System.out.println("onTouch>>>>>>>ACTION_DOWN>>>>>" + "getScrollY()" +
                    this.activity.downScrollY + ">>>>>>event.getY()" + this.activity.downY);
        }
        return false;
    }


}

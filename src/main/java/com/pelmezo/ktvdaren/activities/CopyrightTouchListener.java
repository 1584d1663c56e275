package com.pelmezo.ktvdaren.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records the touch-down Y and scroll position, and on lift stores the vertical drag distance in
 * tabIndex. It returns false so the WebView still scrolls.
 */
class CopyrightTouchListener implements View.OnTouchListener {

    final MoreCopyrightActivity activity;

    CopyrightTouchListener(MoreCopyrightActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.activity.queuedPage = (int) event.getY();
            // Down Y minus up Y, e.g. 500 down and 300 up gives 200, positive for an upward drag.
            this.activity.tabIndex = this.activity.pageId - this.activity.queuedPage;
            System.out.println("onTouch>>>>>>>ACTION_UP>>>>>>" + (this.activity.pageId - this.activity.queuedPage));
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.retryCount = this.activity.webView.getScrollY();
            this.activity.scrollY = this.activity.retryCount;
            this.activity.pageId = (int) event.getY();
            System.out.println("onTouch>>>>>>>ACTION_DOWN>>>>>" + "getScrollY()" +
                    this.activity.retryCount + ">>>>>>event.getY()" + this.activity.pageId);
        }
        return false;
    }


}

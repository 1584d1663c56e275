package com.pelmezo.ktvdaren.activities.live;

import android.view.View;
import android.widget.AbsListView;

class ScrollFocusListener implements AbsListView.OnScrollListener {

    final LiveHomeAty activity;

    ScrollFocusListener(LiveHomeAty activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
        // Scroll state 1 is SCROLL_STATE_TOUCH_SCROLL. Dragging the list clears focus from
        // whichever view holds it.
        if (arg1 == 1) {
            View view = this.activity.getCurrentFocus();
            if (view != null) {
                view.clearFocus();
            }
        }
    }

}

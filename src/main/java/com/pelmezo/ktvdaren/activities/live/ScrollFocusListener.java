/*
 * Clears the focused view on the home activity as soon as the user starts dragging the list. Fling
 * and idle states, and scroll positions, are ignored.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;
import android.widget.AbsListView;

class ScrollFocusListener implements AbsListView.OnScrollListener {

    final LiveHomeAty activity;

    ScrollFocusListener(LiveHomeAty activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            View view = this.activity.getCurrentFocus();
            if (view != null) {
                view.clearFocus();
            }
        }
    }

}

/*
 * Lets a user drag the lyric list to shift lyric timing. Any scroll marks the LrcShowListView
 * dirty. When scrolling settles while the view is running and has a lyric file, the line under the
 * list's vertical centre becomes the new sync point, and the gap between that line's time and the
 * player's position is stored as the view's offset.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;
import android.widget.AbsListView;

class LrcScrollListener implements AbsListView.OnScrollListener {
    final LrcShowListView view;

    LrcScrollListener(LrcShowListView view) {
        this.view = view;
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        if((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                && view.running && view.dirty && (null != view.lrcFile)) {
            int beginIndex = view.getFirstVisiblePosition();
            int endIndex = view.getLastVisiblePosition();
            for(int i= beginIndex; i <= endIndex; i++) {
                View itemView = view.getChildAt(i - beginIndex);
                if((null != itemView) && (itemView.getTop() <= view.listHeight / 2)
                        && (itemView.getBottom() > view.listHeight / 2)) {
                    // map the list's vertical center within this line onto the line's time span
                    float scale = (float)(view.listHeight / 2 - itemView.getTop()) / (float)itemView.getHeight();
                    // With listHeight 800 the centre is 400. A line with top 380 and height 40
                    // gives scale 0.5. Start 10000 ms and end 12000 ms then give 11000, and a
                    // current position of 10500 yields an offset of 500. List position i reads
                    // lyric line i - 1.
                    long itemBegin = view.lrcFile.getStartTime(i - 1);
                    long itemDuration = view.lrcFile.getEndTime(i - 1) - itemBegin;
                    long newTime = (long)(itemBegin + itemDuration * scale);
                    long curTime = view.timeProvider.getCurPosition();
                    view.offset = newTime - curTime;
                    break;
                }
            }
            // dirty is cleared even when no line spans the centre, so offset keeps its earlier
            // value until the next scroll.
            view.dirty = false;
        }
        // scrollState is stored on every change, whether idle or not.
        view.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        view.dirty = true;
    }
}

/*
 * Same two steps reached through RoomTouchListener: scroll the room-manage view to the bottom,
 * then make the password input focusable.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.widget.ScrollView;

/**
 * 需执行滚动操作
 */
class ScrollToBottomRunnable implements Runnable {
    final LiveRoomManageAty.RoomTouchListener holder;

    ScrollToBottomRunnable(LiveRoomManageAty.RoomTouchListener holder) {
        this.holder = holder;
    }

    public void run() {
        holder.activity.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        holder.activity.setInputFocusable(holder.activity.passwordInput, true);
    }
}

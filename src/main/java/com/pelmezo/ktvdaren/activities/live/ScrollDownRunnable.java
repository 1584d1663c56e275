/*
 * Scrolls the room-manage scroll view to its bottom, then makes the password input focusable,
 * through the holder's activity.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.widget.ScrollView;

class ScrollDownRunnable implements Runnable {
    final LiveRoomManageAty.PwdSwitchListener holder;

    ScrollDownRunnable(LiveRoomManageAty.PwdSwitchListener holder) {
        this.holder = holder;
    }

    public void run() {
        holder.activity.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        holder.activity.setInputFocusable(holder.activity.passwordInput, true);
    }
}

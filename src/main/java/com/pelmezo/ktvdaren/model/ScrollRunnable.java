/*
 * Each run shows the right sidebar and compares its measured width plus the main view's left edge
 * with a fifth of that width. While the sum is larger, it sends message 2 and reposts itself after
 * 10 ms; otherwise it sends 12 and removes pending runs. Example: a 300 px sidebar gives a 60 px
 * threshold, so steps continue while the main view's left is above -240. Nothing happens if either
 * view is null.
 */
package com.pelmezo.ktvdaren.model;

import android.os.Message;
import android.view.View;

// 侧栏未收起时每10毫秒发送一次消息2, 收起后发送消息12并停止
class ScrollRunnable implements Runnable {

    private final MyViewGroup viewGroup;

    ScrollRunnable(MyViewGroup group) {
        this.viewGroup = group;
    }

    @Override
    public void run() {
        if (viewGroup.rightSidebarView != null && viewGroup.mainView != null) {
            viewGroup.rightSidebarView.setVisibility(View.VISIBLE);
            int within = viewGroup.rightSidebarView.getMeasuredWidth() / 5;
            int sidebarWidth = viewGroup.rightSidebarView.getMeasuredWidth();
            int mainViewLeft = viewGroup.mainView.getLeft();
            if (sidebarWidth + mainViewLeft > within) {
                Message msg = new Message();
                msg.what = 2;
                viewGroup.handler.sendMessage(msg);
                viewGroup.handler.postDelayed(ScrollRunnable.this, 10);
            } else {
                Message msg = new Message();
                msg.what = 12;
                viewGroup.handler.sendMessage(msg);
                viewGroup.handler.removeCallbacks(ScrollRunnable.this);
            }
        }
    }
}

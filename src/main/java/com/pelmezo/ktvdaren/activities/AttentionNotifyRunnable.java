/*
 * Posted to the UI thread after each successful follow, it runs the network error handler's
 * daily-task check for the owning task's activity with the value 3.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.NetworkErrorHandler;

class AttentionNotifyRunnable implements Runnable {
    final FriendsAttentionTask owner;

    AttentionNotifyRunnable(FriendsAttentionTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        NetworkErrorHandler.getInstance().checkDailyTask(owner.activity,
                3);
    }
}

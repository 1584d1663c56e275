/*
 * Completion callback created by DelayedRefreshRunnable; it reaches the audiences activity through
 * that runnable and ends the list's refresh state.
 */
package com.pelmezo.ktvdaren.activities.live;

class ListUpdateRunnable implements Runnable {

    final DelayedRefreshRunnable activity;

    ListUpdateRunnable(DelayedRefreshRunnable activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.activity.listView.onRefreshComplete();
    }

}

/*
 * Completion callback passed to reloadList by HomeRefreshRunnable; it reaches the home activity
 * through that runnable and ends the list's refresh state.
 */
package com.pelmezo.ktvdaren.activities.live;

class HomeListRefreshRunnable implements Runnable {

    final HomeRefreshRunnable activity;

    HomeListRefreshRunnable(HomeRefreshRunnable activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.activity.listView.onRefreshComplete();
    }

}

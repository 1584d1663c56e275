/*
 * Asks the charge screen's list, reached through the payment task's order callback, to refresh
 * after 1000 ms.
 */
package com.pelmezo.ktvdaren.activities;

class DelayedRefreshRunnable implements Runnable {
    final PayAsyncTask parentTask;

    DelayedRefreshRunnable(PayAsyncTask task) {
        parentTask = task;
    }

    @Override
    public void run() {
        parentTask.parentTask.activity.listView.refreshDelayed(1000L);
    }
}

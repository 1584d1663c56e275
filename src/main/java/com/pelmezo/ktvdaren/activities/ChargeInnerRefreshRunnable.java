/*
 * Stops the charge list's pull-to-refresh indicator; ChargeRefreshRunnable passes it to
 * loadBalance as the callback to run when the load ends.
 */
package com.pelmezo.ktvdaren.activities;

class ChargeInnerRefreshRunnable implements Runnable {
    final ChargeRefreshRunnable parentTask;

    ChargeInnerRefreshRunnable(ChargeRefreshRunnable task) {
        this.parentTask = task;
    }

    @Override
    public void run() {
        parentTask.activity.listView.onRefreshComplete();
    }
}

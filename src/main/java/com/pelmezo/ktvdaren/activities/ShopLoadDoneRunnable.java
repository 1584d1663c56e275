/*
 * Stops the shop list's pull-to-refresh indicator; ShopLoadRunnable passes it to the adapter's
 * loadData as the completion callback.
 */
package com.pelmezo.ktvdaren.activities;

class ShopLoadDoneRunnable implements Runnable {
    final ShopLoadRunnable parentTask;

    ShopLoadDoneRunnable(ShopLoadRunnable task) {
        this.parentTask = task;
    }

    @Override
    public void run() {
        parentTask.activity.listView.onRefreshComplete();
    }
}

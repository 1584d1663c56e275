/*
 * Ends the refreshing state of the footprints list when run, reaching the activity through the
 * DelayedReloadRunnable that created it.
 */
package com.pelmezo.ktvdaren.activities;

class ReloadRunnable2 implements Runnable {
    final DelayedReloadRunnable parent;
    ReloadRunnable2(DelayedReloadRunnable parent){
        this.parent = parent;
    }
    @Override
    public void run() {
        parent.activity.listView.onRefreshComplete();
    }

}

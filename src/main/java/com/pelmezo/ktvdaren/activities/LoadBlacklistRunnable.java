/*
 * Starts a blacklist load with argument 0 and passes a RefreshListRunnable2, which ends the list's
 * pull-to-refresh state when it runs.
 */
package com.pelmezo.ktvdaren.activities;

class LoadBlacklistRunnable implements Runnable {

    final MoreBlacklistActivity activity;
    
    LoadBlacklistRunnable(MoreBlacklistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final RefreshListRunnable2 runnable = new RefreshListRunnable2(this);
        activity.adapter.loadData(runnable, 0);
    }
}

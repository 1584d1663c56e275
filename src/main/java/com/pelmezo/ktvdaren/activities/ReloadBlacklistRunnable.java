/*
 * Reloads the blacklist with argument 0 but passes no completion runnable, unlike
 * LoadBlacklistRunnable.
 */
package com.pelmezo.ktvdaren.activities;

class ReloadBlacklistRunnable implements Runnable {

    final MoreBlacklistActivity activity;

    ReloadBlacklistRunnable(MoreBlacklistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.loadData(null, 0);
    }
}

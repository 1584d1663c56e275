/*
 * Runnable that asks the AccompanyListActivity to reload, requesting page 0 with no completion
 * callback.
 */
package com.pelmezo.ktvdaren.activities;

class AccompanyRefreshTask implements Runnable {
    final AccompanyListActivity activity;

    AccompanyRefreshTask(AccompanyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
            activity.requestPage(null, 0);
    }
}

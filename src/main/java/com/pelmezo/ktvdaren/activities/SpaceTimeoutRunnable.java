/*
 * Runs on the main thread after a profile request times out: it shows the network error, ends the
 * pull-to-refresh and hides the loading view of the activity that owns the SpaceInfoCallback.
 */
package com.pelmezo.ktvdaren.activities;

class SpaceTimeoutRunnable implements Runnable
{
    final SpaceInfoCallback parent;

    SpaceTimeoutRunnable(SpaceInfoCallback owner) {
        parent = owner;
    }

    @Override
    public void run() {
        parent.activity.showNetError();
        parent.activity.listView.onRefreshComplete();
        parent.activity.loadingProgress.hideLoading();
    }
}

/*
 * Reloads the Diange tab's songs and hands reloadSongs a DiangeRefreshNested, a callback that
 * closes the list's pull-to-refresh indicator.
 */
package com.pelmezo.ktvdaren.box;

class DiangeRefreshTask implements Runnable {
    final ThunderBoxDiangeTabActivity activity;

    DiangeRefreshTask(ThunderBoxDiangeTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DiangeRefreshNested nested = new DiangeRefreshNested(this);
        activity.reloadSongs( nested );
    }
}

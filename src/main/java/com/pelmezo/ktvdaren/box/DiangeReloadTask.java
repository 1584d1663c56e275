/*
 * Reloads the Diange tab's songs, passing null where DiangeRefreshTask passes a callback that
 * closes the refresh indicator.
 */
package com.pelmezo.ktvdaren.box;

class DiangeReloadTask implements Runnable {
    final ThunderBoxDiangeTabActivity activity;

    DiangeReloadTask(ThunderBoxDiangeTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.reloadSongs(null);
    }
}

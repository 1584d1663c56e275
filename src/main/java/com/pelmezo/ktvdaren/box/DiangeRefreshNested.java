/*
 * Ends the pull-to-refresh animation on the Diange tab's list. DiangeRefreshTask passes it to
 * reloadSongs as the callback to run.
 */
package com.pelmezo.ktvdaren.box;

class DiangeRefreshNested implements Runnable {
    final DiangeRefreshTask outer;

    DiangeRefreshNested(DiangeRefreshTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.listView.onRefreshComplete();
    }
}

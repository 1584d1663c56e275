/*
 * When run, ends the blacklist list's refresh state, reaching the activity through the
 * LoadBlacklistRunnable that created it.
 */
package com.pelmezo.ktvdaren.activities;

class RefreshListRunnable2 implements Runnable {
    
    final LoadBlacklistRunnable outer;

    RefreshListRunnable2(LoadBlacklistRunnable outer) {
        this.outer = outer;
    }
    
    @Override
    public void run() {
        outer.activity.listView.onRefreshComplete();
    }
    
}

/*
 * Tells the notification list that pull-to-refresh has finished.
 */
package com.pelmezo.ktvdaren.activities;

class RefreshListRunnable implements Runnable {
    
    final ReloadNotificationRunnable parent;
    
    RefreshListRunnable(ReloadNotificationRunnable pParent) {
        super();
        this.parent = pParent;
    }
    
    @Override
    public void run() {
        parent.activity.listView.onRefreshComplete();
    }
}

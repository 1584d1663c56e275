/*
 * Reloads the notification session's messages, passing a RefreshListRunnable so the
 * pull-to-refresh can be ended afterwards.
 */
package com.pelmezo.ktvdaren.activities;

class ReloadNotificationRunnable implements Runnable {
    
    final IMNotificationActivity activity;
    
    ReloadNotificationRunnable(IMNotificationActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void run() {
        Runnable r = new RefreshListRunnable(this);
        activity.loadSessionMessages(r);
    }
}

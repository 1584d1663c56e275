/*
 * Reloads the footprints activity's messages, passing along a ReloadRunnable2 that ends the list's
 * refresh state when it runs.
 */
package com.pelmezo.ktvdaren.activities;

class DelayedReloadRunnable implements Runnable {
   final IMFootprintsActivity activity;
    DelayedReloadRunnable(IMFootprintsActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        ReloadRunnable2 reload = new ReloadRunnable2(this);
        activity.loadMessages(reload);
    }

}

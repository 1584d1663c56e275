/*
 * Restarts the account search on each run. It cancels the request handle left by the previous run,
 * if there is one, then asks the activity's adapter to load page 0 and keeps the new handle.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ServiceRequest;

class AccountSearchRunnable implements Runnable {

    private ServiceRequest.RequestHandle pendingTask;
    final AccountSearchTabActivity activity;

    AccountSearchRunnable(AccountSearchTabActivity activity) {
        this.activity = activity;
        this.pendingTask = null;
    }

    @Override
    public void run() {
        if (this.pendingTask != null) {
            this.pendingTask.cancel();
        }

        this.pendingTask = this.activity.adapter.loadPage(null, 0);
    }


}

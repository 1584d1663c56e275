/*
 * Runs on the UI thread after ResetWifiThread finishes its teardown, showing the bind button
 * again.
 */
package com.pelmezo.ktvdaren.box;

class ResetWifiDoneRunnable implements Runnable {
    final ResetWifiThread owner;

    ResetWifiDoneRunnable(ResetWifiThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.showBindButton();
    }
}

/*
 * Posted to the UI thread by ResetWifiAtyThread once the bridge has been torn down, to show the
 * bind button again.
 */
package com.pelmezo.ktvdaren.box;

class ResetWifiAtyDoneRunnable implements Runnable {
    final ResetWifiAtyThread owner;

    ResetWifiAtyDoneRunnable(ResetWifiAtyThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.showBindButton();
    }
}

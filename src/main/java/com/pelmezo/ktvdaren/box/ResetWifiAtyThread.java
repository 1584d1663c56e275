/*
 * Tears down the current box binding on a worker thread, then restores the bind button on the UI
 * thread.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.command.ServiceBridge;

class ResetWifiAtyThread extends Thread {
    final ThunderBoxWelcomeAty activity;

    ResetWifiAtyThread(ThunderBoxWelcomeAty activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
        // The bridge state is not checked first: the bridge is stopped, ACTION_UNBOUND is
        // broadcast, then it is reset and the session dropped, in that order.
        bridge.stop();
        this.activity.sendBroadcast(new Intent(ServiceBridge.ACTION_UNBOUND));
        bridge.reset();
        STBSession.destroy();
        this.activity.runOnUiThread(new ResetWifiAtyDoneRunnable(this));
    }
}

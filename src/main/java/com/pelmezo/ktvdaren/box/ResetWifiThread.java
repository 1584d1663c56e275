/*
 * Stops and resets the shared ServiceBridge off the UI thread whatever its state, and clears the
 * STBSession.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.command.ServiceBridge;

class ResetWifiThread extends Thread {
    final ThunderBoxWelcomeAty activity;

    ResetWifiThread(ThunderBoxWelcomeAty activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
        // Receivers get ACTION_UNBOUND between stop and reset; the bind button comes back only
        // after all four steps.
        bridge.stop();
        this.activity.sendBroadcast(new Intent(ServiceBridge.ACTION_UNBOUND));
        bridge.reset();
        STBSession.destroy();
        this.activity.runOnUiThread(new ResetWifiDoneRunnable(this));
    }
}

/*
 * Unbinds off the main thread by stopping the bridge, broadcasting ACTION_UNBOUND, resetting the
 * bridge and destroying the STBSession, then returns the welcome activity to its scan state on the
 * UI thread.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;

class UnbindThread extends Thread {

    final ThunderBoxLKWelcomeActivity activity;

    UnbindThread(ThunderBoxLKWelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
        bridge.stop();
        this.activity.sendBroadcast(new Intent(ServiceBridge.ACTION_UNBOUND));
        bridge.reset();
        STBSession.destroy();
        this.activity.runOnUiThread(new UnbindUiRunnable(this));
    }
}

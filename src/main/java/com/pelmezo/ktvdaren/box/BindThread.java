/*
 * Runs a bind attempt off the main thread: it makes sure a device type is set, registers a
 * BindCallback on the ServiceBridge and clears any earlier bridge state. It then configures the
 * bridge from the welcome activity's scanned QR code and starts its server.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;

class BindThread extends Thread {

    final ThunderBoxLKWelcomeActivity activity;

    BindThread(ThunderBoxLKWelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A device type of 0 counts as unset, so the id is fetched from the activity only in that
        // case.
        if (STBSession.getDeviceType() == 0) {
            STBSession.setDeviceType(STBSession.fetchDeviceId(this.activity));
        }
        ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
        // The listener is set before startServer so that the outcome of this bind reaches
        // BindCallback.
        bridge.setListener(new BindCallback(this));
        // State 0 needs no cleanup. State 6 is reset without stopping. Any other state is stopped,
        // announced as unbound, reset, and its STBSession is destroyed.
        switch (bridge.getState()) {
            case 0:
                break;
            case 6:
                bridge.reset();
                STBSession.destroy();
                break;
            default:
                bridge.stop();
                this.activity.sendBroadcast(new Intent(ServiceBridge.ACTION_UNBOUND));
                bridge.reset();
                STBSession.destroy();
                break;
        }
        bridge.configure(this.activity.qrCodeInfo.config);
        bridge.startServer();
    }
}

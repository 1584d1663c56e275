/*
 * Starts the bridge for a TV binding on a worker thread, using the config the activity already
 * holds in bindInfo, with TvBindResultCallback receiving the outcome.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.command.ServiceBridge;

class TvConnectThread extends Thread {
    final ThunderTVWelcomActivity activity;

    TvConnectThread(ThunderTVWelcomActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // A device type of 0 is replaced by one fetched for this activity before the bridge
        // starts.
        if(STBSession.getDeviceType() == 0) {
            STBSession.setDeviceType(STBSession.fetchDeviceId(this.activity));
        }

        ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
        bridge.setListener(new TvBindResultCallback(this));
        int state = bridge.getState();
        // Clears any earlier bridge session: state 6 is only reset, and other non-zero states are
        // stopped, broadcast as unbound and reset.
        if(state != 0) {
            if(state == 6) {
                bridge.reset();
                STBSession.destroy();
            }
            else {
                bridge.stop();
                this.activity.sendBroadcast(new Intent(ServiceBridge.ACTION_UNBOUND));
                bridge.reset();
                STBSession.destroy();
            }
        }

        bridge.configure(this.activity.bindInfo.config);
        bridge.startServer();
    }
}

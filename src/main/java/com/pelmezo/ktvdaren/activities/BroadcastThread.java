/*
 * Background thread that shuts down the shared ServiceBridge. It stops the bridge, broadcasts
 * ACTION_UNBOUND through the activity group, and then resets the bridge, so the broadcast is sent
 * between the stop and the reset.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;

class BroadcastThread extends Thread {
    final AbstractActivityGroup activity;

    BroadcastThread(AbstractActivityGroup parent) {
        activity = parent;
    }
    
    @Override
    public void run() {
        ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
        bridge.stop();
        activity.sendBroadcast(new Intent(ServiceBridge.ACTION_UNBOUND));
        bridge.reset();
    }
}

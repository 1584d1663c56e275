/*
 * Receives the binding outcome from the ServiceBridge singleton for attempts started by
 * BindConfigAtyThread, and moves the welcome activity on from it. An error stops, announces and
 * resets the bridge, then shows the bind button again with a toast. A status report creates the
 * STBSession from the bridge's session id, broadcasts ACTION_BOUND, connects the Google API
 * client, notifies wearables, starts W2PListenerService and the room screen, and finishes the
 * welcome activity. Both outcomes clear the bridge's listener before doing anything else.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;

import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.services.W2PListenerService;
import com.pelmezo.ktvdarenlib.util.AppLog;
import com.pelmezo.command.ServiceBridge;

class BindAtyResultCallback implements ServiceBridge.Listener {
    final BindConfigAtyThread owner;

    BindAtyResultCallback(BindConfigAtyThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onError(String message) {
        AppLog.debug("binding", message);
        ServiceBridge.getInstance(KtvDarenApplication.application).setListener(null);
        ServiceBridge.getInstance(KtvDarenApplication.application).stop();
        this.owner.activity.sendBroadcast(new Intent(ServiceBridge.ACTION_UNBOUND));
        // ACTION_UNBOUND goes out between stop and reset, the same order as every other teardown
        // in this package.
        ServiceBridge.getInstance(KtvDarenApplication.application).reset();
        this.owner.activity.showBindButton();
        this.owner.activity.showToast("绑定失败");
    }

    @Override
    public void onStopped() {
        ServiceBridge.getInstance(KtvDarenApplication.application).setListener(null);
    }

    @Override
    public void onStatus(String message) {
        AppLog.debug("binding", message);
        ServiceBridge.getInstance(KtvDarenApplication.application).setListener(null);
        STBSession.create(ServiceBridge.getInstance(KtvDarenApplication.application).getSessionId());
        this.owner.activity.showIdle();
        this.owner.activity.sendBroadcast(new Intent(ServiceBridge.ACTION_BOUND));
        this.owner.activity.showToast("绑定成功");
        // The client is connected here, before NotifyWearableTask is started to send through it on
        // a background thread.
        this.owner.activity.googleApiClient.connect();
        new NotifyWearableTask(this).executeParallel();
        Intent serviceIntent = new Intent(this.owner.activity, W2PListenerService.class);
        serviceIntent.putExtra("ThunderBox", true);
        this.owner.activity.startService(serviceIntent);
        Intent intent = new Intent(this.owner.activity, ThunderBoxRoomAty.class);
        this.owner.activity.startActivity(intent);
        // The joined flag is set and message 23 is sent only after the room activity has been
        // started.
        NetworkState.joined = true;
        BroadCastServer.handler.sendEmptyMessage(23);
        this.owner.activity.finish();
    }
}

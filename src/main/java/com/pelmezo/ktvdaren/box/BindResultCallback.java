/*
 * Handles the ServiceBridge outcome for bindings started by BindConfigThread. An error detaches
 * this listener, then stops, broadcasts ACTION_UNBOUND and resets the bridge, and restores the
 * bind button with a toast. A status report detaches the listener, creates the STBSession from the
 * bridge's session id, broadcasts ACTION_BOUND, opens ThunderBoxActivityGroup, sets
 * NetworkState.joined, sends message 23 to BroadCastServer's handler, and finishes the welcome
 * activity.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;

import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.util.AppLog;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.command.ServiceBridge;

class BindResultCallback implements ServiceBridge.Listener {
    final BindConfigThread owner;

    BindResultCallback(BindConfigThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onError(String message) {
        // Concatenating with an empty string makes a null message log as the text null.
        AppLog.error("binding", "" + message);
        ServiceBridge.getInstance(KtvDarenApplication.application).setListener(null);
        ServiceBridge.getInstance(KtvDarenApplication.application).stop();
        this.owner.activity.sendBroadcast(new Intent(ServiceBridge.ACTION_UNBOUND));
        ServiceBridge.getInstance(KtvDarenApplication.application).reset();
        this.owner.activity.showBindButton();
        ToastUtils.showShort(this.owner.activity, "绑定失败");
    }

    @Override
    public void onStopped() {
        // Only detaches this listener and leaves the screen unchanged.
        ServiceBridge.getInstance(KtvDarenApplication.application).setListener(null);
    }

    @Override
    public void onStatus(String message) {
        AppLog.debug("binding", "" + message);
        ServiceBridge.getInstance(KtvDarenApplication.application).setListener(null);
        // The session id is read from the bridge that just reported, before the activity is
        // changed or finished.
        STBSession.create(ServiceBridge.getInstance(KtvDarenApplication.application).getSessionId());
        this.owner.activity.showIdle();
        this.owner.activity.sendBroadcast(new Intent(ServiceBridge.ACTION_BOUND));
        ToastUtils.showShort(this.owner.activity, "绑定成功");
        Intent intent = new Intent(this.owner.activity, ThunderBoxActivityGroup.class);
        this.owner.activity.startActivity(intent);
        NetworkState.joined = true;
        BroadCastServer.handler.sendEmptyMessage(23);
        this.owner.activity.finish();
    }
}

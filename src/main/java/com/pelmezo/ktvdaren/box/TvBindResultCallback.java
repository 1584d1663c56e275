/*
 * Receives the ServiceBridge result for the TV binding started by TvConnectThread. On error it
 * stops, announces and resets the bridge, then returns the TV welcome activity to its scan state.
 * On success it announces the binding, creates the STBSession, enables the stored stream config,
 * opens ThunderBoxLKActivityGroup and finishes the welcome activity.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.model.ListState;
import com.pelmezo.ktvdarenlib.model.SessionState;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.command.ServiceBridge;

class TvBindResultCallback implements ServiceBridge.Listener {
    final TvConnectThread owner;

    TvBindResultCallback(TvConnectThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onError(String message) {
        ServiceBridge.getInstance(KtvDarenApplication.application).stop();
        this.owner.activity.sendBroadcast(new Intent(ServiceBridge.ACTION_UNBOUND));
        ServiceBridge.getInstance(KtvDarenApplication.application).reset();
        this.owner.activity.showScanState();
        ToastUtils.showShort(this.owner.activity, "绑定失败");
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onStatus(String message) {
        // ACTION_BOUND is broadcast before the STBSession is created from the bridge's session id.
        this.owner.activity.sendBroadcast(new Intent(ServiceBridge.ACTION_BOUND));
        STBSession.create(ServiceBridge.getInstance(KtvDarenApplication.application).getSessionId());
        this.owner.activity.hideButtons();
        ToastUtils.showShort(this.owner.activity, "绑定成功");
        SharedPrefsConfig prefs = new SharedPrefsConfig(this.owner.activity);
        SessionState appState = prefs.loadAppState();
        // The saved app state and its stream config may each be missing; only when both exist is
        // the stream config enabled and written back through saveLocalConfig.
        if(appState != null) {
            ListState streamConfig = appState.getStreamConfig();
            if(streamConfig != null) {
                streamConfig.setEnabled(true);
                prefs.saveLocalConfig(streamConfig);
            }
        }

        Intent intent = new Intent(this.owner.activity, ThunderBoxLKActivityGroup.class);
        this.owner.activity.startActivity(intent);
        this.owner.activity.finish();
    }
}

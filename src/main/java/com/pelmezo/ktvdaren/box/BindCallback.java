/*
 * Reacts to the outcome of a bind that BindThread registers it for on the ServiceBridge. On error
 * it tears the bridge down, announces the unbind and returns the welcome activity to its scan
 * state. On a status report it announces the bind, creates the STBSession from the bridge's
 * session id, re-enables the saved stream config and moves on to the activity group.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.model.ListState;
import com.pelmezo.ktvdarenlib.model.SessionState;
import com.pelmezo.ktvdarenlib.util.AppLog;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class BindCallback implements ServiceBridge.Listener {

    /**
     * The BindThread that registered this listener; only its activity is used, for broadcasts,
     * toasts and screen changes.
     */
    final BindThread parent;

    BindCallback(BindThread thread) {
        this.parent = thread;
    }

    @Override
    public void onError(String message) {
        AppLog.error("binding", new StringBuilder().append(message).toString());
        ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
        // The bridge is stopped, the unbind is broadcast, then the bridge is reset; BindThread and
        // UnbindThread use the same order.
        bridge.stop();
        this.parent.activity.sendBroadcast(new Intent(ServiceBridge.ACTION_UNBOUND));
        bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
        bridge.reset();
        this.parent.activity.showScanState();
        ToastUtils.showShort(this.parent.activity, "绑定失败");
    }

    @Override
    public void onStopped() {
    }

    /**
     * Bind success is reported through onStatus, not onStopped. It creates the STBSession
     * for the new session and leaves the welcome screen.
     */
    @Override
    public void onStatus(String message) {
        AppLog.debug("binding", new StringBuilder().append(message).toString());
        this.parent.activity.sendBroadcast(new Intent(ServiceBridge.ACTION_BOUND));
        STBSession.create(ServiceBridge.getInstance(KtvDarenApplication.application).getSessionId());
        this.parent.activity.hideButtons();
        ToastUtils.showShort(this.parent.activity, "绑定成功");
        SharedPrefsConfig prefs = new SharedPrefsConfig(
                this.parent.activity);
        SessionState sessionState = prefs.loadAppState();
        // Nothing is saved when there is no stored app state or it has no stream config; otherwise
        // that config is flagged enabled and written back.
        if (sessionState != null) {
            ListState listState = sessionState.getStreamConfig();
            if (listState != null) {
                listState.setEnabled(true);
                prefs.saveLocalConfig(listState);
            }
        }
        Intent intent = new Intent(this.parent.activity,
                ThunderBoxLKActivityGroup.class);
        this.parent.activity.startActivity(intent);
        // Finishing the welcome activity takes it off the back stack, so Back from the activity
        // group does not return to it.
        this.parent.activity.finish();
    }
}

/*
 * Performs the unbind off the main thread. It stops the ServiceBridge, broadcasts ACTION_UNBOUND,
 * resets the bridge and then hands the UI cleanup to UnbindDoneRunnable.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Intent;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.util.CacheImageUtil;

class UnbindThread extends Thread {
    final com.pelmezo.ktvdaren.popup.MoreMenuPopup popup;

    UnbindThread(com.pelmezo.ktvdaren.popup.MoreMenuPopup popupwindow) {
        super();
        popup = popupwindow;
    }

    @Override
    public void run() {
        final ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
        bridge.stop();
        popup.context.sendBroadcast(new Intent(ServiceBridge.ACTION_UNBOUND));
        bridge.reset();
        // Dialogs and activities must be touched on the main thread, hence the post to the main
        // handler.
        CacheImageUtil.getMainHandler().post(new com.pelmezo.ktvdaren.popup.UnbindDoneRunnable(this));
    }

}

/*
 * Fires on the main handler 15 seconds after a successful connect call; if the wifi progress
 * dialog field is still set, it dismisses the dialog, toasts the failure message with the SSID and
 * returns to the scan state.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class WifiConnectTimeoutRunnable implements Runnable {
    final WifiConnectThread parent;

    WifiConnectTimeoutRunnable(WifiConnectThread thread) {
        this.parent = thread;
    }

    @Override
    public void run() {
        // Once other code has cleared the dialog field, this runnable does nothing.
        if (this.parent.activity.wifiProgressDialog != null) {
            this.parent.activity.wifiProgressDialog.dismiss();
            this.parent.activity.wifiProgressDialog = null;
            ToastUtils.showShort(
                    this.parent.activity,
                    new StringBuilder("\u8fde\u63a5\u5230Wifi\u7f51\u7edc ")
                            .append(this.parent.ssid).append("\u5931\u8d25").toString());
            this.parent.activity.showScanState();
        }
    }
}

/*
 * Posted by WifiConnectThread when connect returns false: toasts a message built around the SSID,
 * dismisses and clears the wifi progress dialog if one is open, and returns the welcome activity
 * to its scan state.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class WifiConnectFailedRunnable implements Runnable {
    final WifiConnectThread parent;

    WifiConnectFailedRunnable(WifiConnectThread thread) {
        this.parent = thread;
    }

    @Override
    public void run() {
        ToastUtils.showShort(
                this.parent.activity,
                new StringBuilder("\u8fde\u63a5\u5230Wifi\u7f51\u7edc ")
                        .append(this.parent.ssid).append("\u5931\u8d25").toString());
        if (this.parent.activity.wifiProgressDialog != null) {
            this.parent.activity.wifiProgressDialog.dismiss();
            this.parent.activity.wifiProgressDialog = null;
        }
        this.parent.activity.showScanState();
    }
}

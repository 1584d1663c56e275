/*
 * Checks Wi-Fi off the main thread and reports the result to the welcome screen through its
 * handler. If Wi-Fi is already on, it sends MSG_OPEN_WIFI_OK. If a request to turn it on is
 * accepted, it schedules MSG_CHECK_OPEN_WIFI. If the request is refused, it sends message 2.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Context;
import android.net.wifi.WifiManager;

class WifiCheckThread extends Thread {

    final ThunderBoxWelcomeAty activity;

    WifiCheckThread(final ThunderBoxWelcomeAty activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        WifiManager manager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        if (manager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            activity.handler.sendEmptyMessage(ThunderBoxWelcomeAty.MSG_OPEN_WIFI_OK);
        } else {
            if (manager.setWifiEnabled(true)) {
                // The delay is in milliseconds, so 15 * 1000 gives 15 seconds before the next
                // check; setWifiEnabled only requests the change.
                activity.handler.sendEmptyMessageDelayed(ThunderBoxWelcomeAty.MSG_CHECK_OPEN_WIFI, 15 * 1000);
            } else {
                activity.handler.sendEmptyMessage(2);
            }
        }
    }
}

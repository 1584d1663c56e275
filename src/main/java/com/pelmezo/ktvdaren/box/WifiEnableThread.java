/*
 * Makes sure Wi-Fi is on, from a worker thread, and reports the result through the activity's
 * handler.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Context;
import android.net.wifi.WifiManager;

class WifiEnableThread extends Thread {
    final ThunderBoxWelcomeAty activity;

    WifiEnableThread(ThunderBoxWelcomeAty activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        WifiManager wifiManager = (WifiManager)this.activity.getSystemService(Context.WIFI_SERVICE);
        // If Wi-Fi is already enabled, success is reported at once; a refused setWifiEnabled sends
        // message 2; an accepted one schedules MSG_CHECK_OPEN_WIFI 15000 ms later, since
        // setWifiEnabled only starts the change.
        if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            this.activity.handler.sendEmptyMessage(ThunderBoxWelcomeAty.MSG_OPEN_WIFI_OK);
        }
        else if(!wifiManager.setWifiEnabled(true)) {
            this.activity.handler.sendEmptyMessage(2);
        }
        else {
            this.activity.handler.sendEmptyMessageDelayed(ThunderBoxWelcomeAty.MSG_CHECK_OPEN_WIFI, 15000);
        }
    }
}

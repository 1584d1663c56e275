/*
 * Joins the given Wi-Fi network off the UI thread and reports the result through the activity's
 * handler.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdaren.util.WifiConnectionManager;

class ConnectWifiAtyThread extends Thread {
    final ThunderBoxWelcomeAty activity;
    final String psk;
    final String ssid;

    ConnectWifiAtyThread(ThunderBoxWelcomeAty activity, String ssid, String psk) {
        super();
        this.activity = activity;
        this.ssid = ssid;
        this.psk = psk;
    }

    @Override
    public void run() {
        // The manager is created on first use and stored on the activity, so later threads reuse
        // it.
        if(this.activity.utils == null) {
            this.activity.utils = new WifiConnectionManager(this.activity.getApplication());
        }

        // A refused connect sends message 4 at once; an accepted one schedules
        // MSG_CHECK_CONNECT_WIFI 15000 ms (15 seconds) later.
        if(!this.activity.utils.connect(this.ssid, this.psk)) {
            this.activity.handler.sendEmptyMessage(4);
        }
        else {
            this.activity.handler.sendEmptyMessageDelayed(ThunderBoxWelcomeAty.MSG_CHECK_CONNECT_WIFI, 15000);
        }
    }
}

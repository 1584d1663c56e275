/*
 * Connects to a Wi-Fi network by SSID and key on a worker thread, and hands the outcome to the
 * activity's handler.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdaren.util.WifiConnectionManager;

class ConnectWifiThread extends Thread {
    final ThunderBoxWelcomeAty activity;
    final String psk;
    final String ssid;

    ConnectWifiThread(ThunderBoxWelcomeAty activity, String ssid, String psk) {
        super();
        this.activity = activity;
        this.ssid = ssid;
        this.psk = psk;
    }

    @Override
    public void run() {
        // The WifiConnectionManager is built lazily from the application context and kept in the
        // activity's utils field.
        if(this.activity.utils == null) {
            this.activity.utils = new WifiConnectionManager(this.activity.getApplication());
        }

        // A false return from connect sends message 4 straight away; true posts
        // MSG_CHECK_CONNECT_WIFI after 15000 ms.
        if(!this.activity.utils.connect(this.ssid, this.psk)) {
            this.activity.handler.sendEmptyMessage(4);
        }
        else {
            this.activity.handler.sendEmptyMessageDelayed(ThunderBoxWelcomeAty.MSG_CHECK_CONNECT_WIFI, 15000);
        }
    }
}

package com.pelmezo.ktvdaren.box;

import android.net.wifi.WifiManager;

/**
 * Turns on Wi-Fi if needed and reports 0 if already on, 2 if enabling fails, or 3 after 15000 ms.
 */
class WifiEnableThread extends Thread {
    final ThunderBoxWelcomeAty activity;

    WifiEnableThread(ThunderBoxWelcomeAty activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        WifiManager wifiManager = (WifiManager)this.activity.getSystemService("wifi");
        // Wi-Fi state 3 is WifiManager.WIFI_STATE_ENABLED.
        if(wifiManager.getWifiState() == 3) {
            this.activity.handler.sendEmptyMessage(0);
        }
        else if(!wifiManager.setWifiEnabled(true)) {
            this.activity.handler.sendEmptyMessage(2);
        }
        else {
            this.activity.handler.sendEmptyMessageDelayed(3, 15000);
        }
    }
}

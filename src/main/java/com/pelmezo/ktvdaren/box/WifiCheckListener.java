/*
 * Settles the negative and positive answers of a Wi-Fi check dialog shown by the welcome activity.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdarenlib.util.AppLog;

class WifiCheckListener implements ConfirmPwDialog.ConfirmPwListener {
    final ThunderBoxWelcomeAty activity;

    WifiCheckListener(ThunderBoxWelcomeAty activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onNegativeClick(ConfirmPwDialog dialog) {
        String currentSsid = this.activity.getCurrentSsid(this.activity);
        boolean known = this.activity.containsSsid(currentSsid);
        // Binding uses UDP when the current SSID is known, and runs with UDP off when it is
        // unknown but the network is connected.
        if(known) {
            this.activity.setUdpOff(false);
            this.activity.startBinding();
        }
        else if(!known && this.activity.networkConnected) {
            AppLog.debug("binding", "user choose not to connect to free wifi , udp off");
            this.activity.setUdpOff(true);
            this.activity.startBinding();
        }
        else if(!this.activity.networkConnected) {
            this.activity.showBindButton();
            this.activity.showToast("请检查网络连接");
        }
    }

    @Override
    public void onPositiveClick(ConfirmPwDialog dialog) {
        this.activity.showBindButton();
    }
}

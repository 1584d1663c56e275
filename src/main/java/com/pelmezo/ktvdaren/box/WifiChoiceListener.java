/*
 * Lets the user choose between the suggested Wi-Fi and the current network: the negative button
 * turns UDP on and runs the Wi-Fi state check again, and the positive button turns UDP off and
 * binds at once.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdarenlib.util.AppLog;

class WifiChoiceListener implements ConfirmPwDialog.ConfirmPwListener {
    final ThunderBoxWelcomeAty activity;

    WifiChoiceListener(ThunderBoxWelcomeAty activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onNegativeClick(ConfirmPwDialog dialog) {
        this.activity.setUdpOff(false);
        this.activity.checkWifiState();
    }

    @Override
    public void onPositiveClick(ConfirmPwDialog dialog) {
        AppLog.debug("binding", "user choose not to connect to wifi " + this.activity.ssid + ", udp off");
        this.activity.setUdpOff(true);
        this.activity.startBinding();
    }
}

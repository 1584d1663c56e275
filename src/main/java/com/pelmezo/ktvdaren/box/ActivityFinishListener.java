/*
 * Handles the two buttons of a ConfirmPwDialog shown by ThunderBoxWelcomeAty: the negative button
 * runs the activity's Wi-Fi state check again, and the positive button closes the activity.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;

class ActivityFinishListener implements ConfirmPwDialog.ConfirmPwListener {
    final ThunderBoxWelcomeAty activity;

    ActivityFinishListener(ThunderBoxWelcomeAty activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onNegativeClick(ConfirmPwDialog dialog) {
        this.activity.checkWifiState();
    }

    @Override
    public void onPositiveClick(ConfirmPwDialog dialog) {
        this.activity.finish();
    }
}

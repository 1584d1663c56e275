/*
 * Password-confirm listener. A negative click discards the activity's pendingAction; a positive
 * click does nothing here.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;

class HomeGroupDialogListener implements ConfirmPwDialog.ConfirmPwListener {
    final HomeGroupActivity activity;

    HomeGroupDialogListener(HomeGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick(ConfirmPwDialog dialog) {
    }

    @Override
    public void onNegativeClick(ConfirmPwDialog dialog) {
        if (activity.pendingAction != null)
            activity.pendingAction = null;
    }
}

/*
 * Password-confirmation listener for BasicActivity: a positive click passes the stored Runnable to
 * activity.afterPwConfirm, and a negative click leaves it unrun.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;

class BasicActivityCallback implements ConfirmPwDialog.ConfirmPwListener {
    final BasicActivity activity;
    final Runnable runnable;

    BasicActivityCallback(BasicActivity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public void onPositiveClick(ConfirmPwDialog dialog) {
        activity.afterPwConfirm(runnable);
    }

    @Override
    public void onNegativeClick(ConfirmPwDialog dialog) {
    }
}

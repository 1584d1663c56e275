/*
 * Password-confirmation listener for BaseAty: a positive click hands the stored Runnable to
 * aty.afterPwConfirm, while a negative click does nothing, so the action is dropped when the
 * dialog is declined.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;

class AfterDataCallback implements ConfirmPwDialog.ConfirmPwListener
    {
        final BaseAty aty;
        final Runnable runnable;

        AfterDataCallback(BaseAty aty, Runnable runnable)
        {
            this.aty = aty;
            this.runnable = runnable;
        }

        @Override
        public void onPositiveClick(ConfirmPwDialog dialog)
        {
            aty.afterPwConfirm(runnable);
        }

        @Override
        public void onNegativeClick(ConfirmPwDialog dialog)
        {
        }
    }

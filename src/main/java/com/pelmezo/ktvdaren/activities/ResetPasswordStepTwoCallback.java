/*
 * Reset dialog whose submit sends step 2 with only the answer; the type and seq values passed to
 * onSubmit are not passed on.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;

import com.pelmezo.ktvdaren.popup.ResetPwdMailDialog;

class ResetPasswordStepTwoCallback extends ResetPwdMailDialog {
    final ResetPasswordActivity.ResetClickListener listener;

    ResetPasswordStepTwoCallback(ResetPasswordActivity.ResetClickListener listener, Context context, int type) {
        super(context, type);
        this.listener = listener;
    }

    @Override
    public void onSubmit(int type, String seq, String answer) {
        listener.activity.submitReset(2, answer);
    }
}

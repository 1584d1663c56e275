/*
 * Reset dialog whose submit sends step 3 with both answers to the activity; the type value passed
 * to onSubmit is not passed on.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;

import com.pelmezo.ktvdaren.popup.ResetPwdMailDialog;

class ResetPasswordStepThreeCallback extends ResetPwdMailDialog {
    final ResetPasswordActivity.ResetClickListener listener;

    ResetPasswordStepThreeCallback(ResetPasswordActivity.ResetClickListener listener, Context context, int type) {
        super(context, type);
        this.listener = listener;
    }

    @Override
    public void onSubmit(int type, String answer1, String answer2) {
        listener.activity.submitReset(3, answer1, answer2);
    }
}

package com.pelmezo.ktvdaren.activities;

import android.content.Context;

import com.pelmezo.ktvdaren.popup.ResetInputDialog;

class ResetPasswordStepTwoCallback extends ResetInputDialog {
    final ResetPasswordActivity.ResetClickListener listener;

    ResetPasswordStepTwoCallback(ResetPasswordActivity.ResetClickListener listener, Context context, int type) {
        super(context, type);
        this.listener = listener;
    }

    @Override
    public void onConfirm(int type, String seq, String answer) {
        // Step 2 submits only the answer; the type and seq parameters are not passed on.
        listener.activity.submitReset(2, answer);
    }
}

/*
 * Security-question dialog whose confirm button logs the click and submits reset step 1 with all
 * three entered values, reached through the owning click listener's activity.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;

import com.pelmezo.ktvdaren.popup.SecurityQuestionDialog;
import com.pelmezo.ktvdarenlib.util.Logger2;

class ResetPasswordDialogListener extends SecurityQuestionDialog {
    final ResetPasswordActivity.ResetClickListener listener;

    ResetPasswordDialogListener(ResetPasswordActivity.ResetClickListener listener, Context context) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onConfirm(String seq1, String seq2, String seq3) {
        Logger2.log("ResetPasswordActivityLOG", "对话框点确定");
        listener.activity.submitReset(1, seq1, seq2, seq3);
    }
}

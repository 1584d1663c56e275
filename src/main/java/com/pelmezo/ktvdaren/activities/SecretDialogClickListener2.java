/*
 * Handles the two buttons of the secret-edit dialog in AccountSecureSettingsAty. Cancel dismisses
 * the dialog and drops its reference. OK reads the typed text and acts only if isSecretValid
 * accepts it against oldSecret; it then stores newSecret, closes the dialog and saves question,
 * answer, old and new secret together.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

class SecretDialogClickListener2 implements View.OnClickListener {

    final AccountSecureSettingsAty activity;
    final TextView secretTextView;

    SecretDialogClickListener2(AccountSecureSettingsAty activityParam, TextView secretTextViewParam) {
        activity = activityParam;
        secretTextView = secretTextViewParam;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_dialog_secret_cancel:
                activity.secretDialog.dismiss();
                activity.secretDialog = null;
                break;
            case R.id.edit_dialog_secret_ok:
                String curStr = secretTextView.getText().toString();
                // An invalid entry leaves the dialog open with the typed text in place.
                if (AccountSecureSettingsAty.isSecretValid(activity, activity.oldSecret, curStr)) {
                    activity.newSecret = curStr;
                    activity.secretDialog.dismiss();
                    // The reference is nulled before saving, so secretDialog is null while
                    // saveSecretSetting runs.
                    activity.secretDialog = null;
                    AccountSecureSettingsAty.saveSecretSetting(activity,
                        activity.questionId, activity.answerText, activity.oldSecret, activity.newSecret);
                }
                break;
        }
    }
}

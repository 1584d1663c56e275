/*
 * Handles the three buttons of the password-change dialog: showing or hiding the passwords,
 * submitting, and cancelling. On submit it collects the old, new and confirmation passwords and
 * lets the activity validate them. It then hashes them with MD5 over UTF-8 and hands them to the
 * activity's modifyAccount, after which the dialog held on the activity is closed and its
 * reference cleared. The toggle view and the three fields belong to the dialog and are passed in
 * so the activity's helpers can act on them.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.util.Md5Utils;

class PasswordDialogClickListener implements View.OnClickListener {

    final AccountSecureSettingsAty activity;

    final ImageView showPasswordView;

    final EditText oldPasswordField, newPasswordField, confirmPasswordField;


    PasswordDialogClickListener(AccountSecureSettingsAty activity,
                                ImageView showPasswordView,
                                EditText oldPasswordField,
                                EditText newPasswordField,
                                EditText confirmPasswordField) {
        this.activity = activity;
        this.showPasswordView = showPasswordView;
        this.oldPasswordField = oldPasswordField;
        this.newPasswordField = newPasswordField;
        this.confirmPasswordField = confirmPasswordField;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_password_imageview:
                // The toggle flips whatever the activity currently records in passwordShown:
                // setPasswordShown receives the opposite of that value.
                if (activity.passwordShown) {
                    activity.setPasswordShown(showPasswordView, oldPasswordField,
                            newPasswordField, confirmPasswordField, false);
                } else {
                    activity.setPasswordShown(showPasswordView, oldPasswordField,
                            newPasswordField, confirmPasswordField, true);
                }
                break;
            case R.id.edit_dialog_password_ok:
                String oldPassword;
                // When the activity reports the system password in use, its stored syspsw value is
                // taken as the old password and the old-password field is not read.
                if (activity.isSysPasswordUsed()) {
                    oldPassword = activity.secureData.getSyspsw();
                } else {
                    oldPassword = oldPasswordField.getText().toString().trim();
                }
                String newPassword = newPasswordField.getText().toString().trim();
                String confirmPassword = confirmPasswordField.getText()
                        .toString().trim();
                // Nothing is sent, and the dialog stays open, unless checkPasswords accepts the
                // trimmed values.
                if (activity.checkPasswords(oldPassword, newPassword, confirmPassword)) {
                    // An empty or null old password is passed on as it is rather than hashed, so
                    // modifyAccount never receives a digest of an empty string.
                    if (!TextUtils.isEmpty(oldPassword)) {
                        oldPassword = Md5Utils.md5Hex(oldPassword,
                                "UTF-8");
                    }
                    String md5NewPassword = Md5Utils.md5Hex(newPassword,
                            "UTF-8");
                    // Only the password pair is supplied; the last two arguments of modifyAccount
                    // are passed as null.
                    activity.modifyAccount(md5NewPassword, oldPassword, null, null);
                    // Clearing the reference after cancel leaves the activity holding no closed
                    // dialog.
                    activity.passwordDialog.cancel();
                    activity.passwordDialog = null;
                }
                break;
            case R.id.edit_dialog_password_cancel:
                // Cancel skips validation, dismisses the dialog and drops the activity's reference
                // to it in the same way.
                activity.passwordDialog.dismiss();
                activity.passwordDialog = null;
                break;
        }
    }
}

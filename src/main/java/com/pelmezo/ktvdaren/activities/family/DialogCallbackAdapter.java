/*
 * Bridges the password confirmation dialog to the family menu: confirming calls
 * dissolveOrQuitFamily on the menu listener's activity, and cancelling does nothing.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;

class DialogCallbackAdapter implements ConfirmPwDialog.ConfirmPwListener {
    final FamilyDissolveManageAty.FamilyMenuClickListener menuListener;

    DialogCallbackAdapter(FamilyDissolveManageAty.FamilyMenuClickListener familyMenuClickListener) {
        this.menuListener = familyMenuClickListener;
    }

    @Override // com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwListener
    public void onPositiveClick(ConfirmPwDialog confirmPwDialog) {
        // Runs only for the positive button. The dialog instance passed in is not used.
        this.menuListener.activity.dissolveOrQuitFamily();
    }

    @Override // com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwListener
    public void onNegativeClick(ConfirmPwDialog confirmPwDialog) {
    }
}

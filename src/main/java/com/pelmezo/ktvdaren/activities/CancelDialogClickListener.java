/*
 * Click listener that only dismisses the popup it was built with.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class CancelDialogClickListener implements View.OnClickListener {
    final GroupChatInfoActivity.ButtonClickListener holder;
    final AnimatedPopup dialog;

    CancelDialogClickListener(GroupChatInfoActivity.ButtonClickListener holder, AnimatedPopup dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

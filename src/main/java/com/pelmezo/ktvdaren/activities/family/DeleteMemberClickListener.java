/*
 * Handles a tap in the member action popup: it closes the popup and, for the delete button, opens
 * a progress popup and removes the member on a new thread.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

class DeleteMemberClickListener implements View.OnClickListener {
    final FamilyMembersActivity owner;
    final AnimatedPopup dialog;
    final UserSummary member;

    DeleteMemberClickListener(FamilyMembersActivity activity, AnimatedPopup popup, UserSummary member) {
        this.owner = activity;
        this.dialog = popup;
        this.member = member;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The action popup is dismissed on every tap, so any other button just closes it.
        this.dialog.dismiss();
        if (view.getId() == R.id.chatnote_bttn_clear) {
            // The progress popup is stored on the activity so DeleteMemberTask can dismiss it with
            // a status. It is shown before the thread starts, so the task always has a popup to
            // close.
            this.owner.progressDialog = new CommonPopupWindow(this.owner);
            this.owner.progressDialog.showFor("正在删除家族成员", 0, 0, false, new DeleteMemberCallback(this));
            this.owner.progressDialog.showNow();
            new Thread(new DeleteMemberTask(this)).start();
        }
    }
}

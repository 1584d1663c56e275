/*
 * Removes one member from the family through ImClient and reports the outcome by dismissing the
 * activity's progress popup.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdarenlib.chat.ImClient;

class DeleteMemberTask implements Runnable {
    final DeleteMemberClickListener listener;

    DeleteMemberTask(DeleteMemberClickListener listener) {
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public void run() {
        // A quitGroup return of 0 means success, and only then is the member also deleted locally
        // through deleteFamilyUser before the popup is dismissed with -1. Any other return
        // dismisses with 3 and leaves local data unchanged.
        if (ImClient.getInstance().quitGroup(this.listener.member.getId(), this.listener.owner.familyId) == 0) {
            this.listener.owner.deleteFamilyUser(this.listener.member.getId(), this.listener.owner.familyId);
            if (this.listener.owner.progressDialog != null) {
                this.listener.owner.progressDialog.dismiss(-1);
                return;
            }
            return;
        }
        if (this.listener.owner.progressDialog != null) {
            this.listener.owner.progressDialog.dismiss(3);
        }
    }
}

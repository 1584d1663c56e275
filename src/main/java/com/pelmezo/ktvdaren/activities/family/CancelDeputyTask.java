/*
 * Runs the cancel-deputy call through ImClient and closes the owner's progress popup with a status
 * code: -1 on success and 3 on failure.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

class CancelDeputyTask implements Runnable {
    final FamilyMembersActivity owner;
    final UserSummary member;

    CancelDeputyTask(FamilyMembersActivity activity, UserSummary member) {
        this.owner = activity;
        this.member = member;
    }

    @Override // java.lang.Runnable
    public void run() {
        // joinGroup gets the member's id, the family id and false, and only a return of 0 counts
        // as success. The null checks skip the dismiss when no popup is open.
        if (ImClient.getInstance().joinGroup(this.member.getId(), this.owner.familyId, false) == 0) {
            if (this.owner.progressDialog != null) {
                this.owner.progressDialog.dismiss(-1);
            }
        } else if (this.owner.progressDialog != null) {
            this.owner.progressDialog.dismiss(3);
        }
    }
}

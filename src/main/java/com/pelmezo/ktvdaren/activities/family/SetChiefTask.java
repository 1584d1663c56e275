/*
 * Calls ImClient.joinGroup with the member's id, the family id and true. It then closes the
 * progress dialog with status -1 when the result is 0 and with status 3 otherwise, and
 * SecondaryChiefCallback handles those codes.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

class SetChiefTask implements Runnable {
    final FamilyMembersActivity activity;
    final UserSummary member;

    SetChiefTask(FamilyMembersActivity a, UserSummary m) {
        activity = a;
        member = m;
    }

    @Override
    public void run() {
        int result = ImClient.getInstance().joinGroup(member.getId(), activity.familyId, true);
        if (result != 0) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss(3);
            }
        } else {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss(-1);
            }
        }
    }
}

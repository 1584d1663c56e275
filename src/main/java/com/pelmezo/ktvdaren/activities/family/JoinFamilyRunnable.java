/*
 * Sends the join request on a worker thread as an IM notification to the family's selected user,
 * carrying the family id and name. A false return or an exception sets result to -1. The finally
 * block dismisses the progress dialog with that code whenever one exists, so
 * JoinFamilyApplyListener receives 0 or -1.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdarenlib.chat.ImClient;

class JoinFamilyRunnable implements Runnable {

    final JoinFamilyTask owner;

    JoinFamilyRunnable(JoinFamilyTask task) {
        this.owner = task;
    }

    @Override
    public void run() {
        int result = 0;
        try {
            if (ImClient.getInstance()
                    .sendNotification(owner.owner.owner.group,
                            owner.owner.owner.group.familyInfo.getSelected().getId(),
                            owner.owner.owner.group.familyId,
                            owner.owner.owner.group.familyName) == false) {
                result = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        } finally {
            if (null != owner.owner.owner.group.progressDialog) {
                owner.owner.owner.group.progressDialog.dismiss(result);
            }
        }
    }

}

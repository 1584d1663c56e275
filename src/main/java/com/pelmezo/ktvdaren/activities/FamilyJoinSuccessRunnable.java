/*
 * Main-thread finish of a successful family join. It redraws the notification list so the invites
 * updated by FamilyJoinThread are shown again, and it shows a welcome toast that names the family
 * when familyName is set. It then dismisses and clears the progress dialog.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class FamilyJoinSuccessRunnable implements Runnable {
    final FamilyJoinThread parentTask;

    FamilyJoinSuccessRunnable(FamilyJoinThread task) {
        parentTask = task;
    }

    @Override
    public void run() {
        parentTask.activity.adapter.notifyDataSetChanged();
        String promptMsg = "加入成功，家族欢迎你！";
        if (parentTask.familyName != null) {
            promptMsg = "加入成功，" + parentTask.familyName + " 欢迎你！";
        }
        ToastUtils.showShort(parentTask.activity, promptMsg);
        if (parentTask.activity.progressDialog != null) {
            parentTask.activity.progressDialog.dismiss();
            parentTask.activity.progressDialog = null;
        }
    }
}

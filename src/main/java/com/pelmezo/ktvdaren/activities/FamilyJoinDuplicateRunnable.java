/*
 * Posted to the main thread when FamilyJoinThread's join call returns 66084; shows the
 * already-in-another-family toast and dismisses and clears the activity's progress dialog.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class FamilyJoinDuplicateRunnable implements Runnable {
    final FamilyJoinThread parentTask;

    FamilyJoinDuplicateRunnable(FamilyJoinThread task) {
        parentTask = task;
    }
    @Override
    public void run() {
        ToastUtils.showShort(parentTask.activity, "加入家族失败，您已加入其他家族");
        if (parentTask.activity.progressDialog != null) {
            parentTask.activity.progressDialog.dismiss();
            parentTask.activity.progressDialog = null;
        }
    }
}

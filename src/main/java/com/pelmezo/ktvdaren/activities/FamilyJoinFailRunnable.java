/*
 * Posted to the main thread when FamilyJoinThread's membership check returns -1; shows a try-again
 * toast and dismisses and clears any progress dialog.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class FamilyJoinFailRunnable implements Runnable {
    final FamilyJoinThread parentTask;

    FamilyJoinFailRunnable(FamilyJoinThread task) {
        parentTask = task;
    }

    @Override
    public void run() {
        ToastUtils.showShort(parentTask.activity, "加入家族失败，请稍后重试");
        if (parentTask.activity.progressDialog != null) {
            parentTask.activity.progressDialog.dismiss();
            parentTask.activity.progressDialog = null;
        }
    }
}

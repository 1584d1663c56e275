/*
 * Posted when the join fails with any code except 66084, or when no encrypted user id exists;
 * shows a try-again toast and clears the progress dialog.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class FamilyJoinRetryRunnable implements Runnable {
    final FamilyJoinThread parentTask;

    FamilyJoinRetryRunnable(FamilyJoinThread task) {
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

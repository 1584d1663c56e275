/*
 * Posted when the group join fails with a code other than 66084 or 66081, or when userId is null;
 * shows a retry toast and clears the progress dialog.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class OperationRetryRunnable implements Runnable {
    final FamilyOperationThread parentTask;

    OperationRetryRunnable(FamilyOperationThread task) {
        parentTask = task;
    }

    @Override
    public void run() {
        ToastUtils.showShort(parentTask.activity, "操作失败，请稍后重试");
        if (parentTask.activity.progressDialog != null) {
            parentTask.activity.progressDialog.dismiss();
            parentTask.activity.progressDialog = null;
        }
    }
}

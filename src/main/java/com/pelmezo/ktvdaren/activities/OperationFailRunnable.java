/*
 * Posted when FamilyOperationThread's membership check returns -1; shows a generic try-again toast
 * and dismisses and clears any progress dialog.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class OperationFailRunnable implements Runnable {
    final FamilyOperationThread parentTask;

    OperationFailRunnable(FamilyOperationThread task) {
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

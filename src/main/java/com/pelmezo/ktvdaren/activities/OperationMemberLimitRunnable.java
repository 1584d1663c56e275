/*
 * Posted when FamilyOperationThread's group join returns 66081; shows the family-member-limit
 * toast and dismisses and clears any progress dialog.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class OperationMemberLimitRunnable implements Runnable {
    final FamilyOperationThread parentTask;

    OperationMemberLimitRunnable(FamilyOperationThread task) {
        parentTask = task;
    }

    @Override
    public void run() {
        ToastUtils.showShort(parentTask.activity, "操作失败，家族人数已达到上限");
        if (parentTask.activity.progressDialog != null) {
            parentTask.activity.progressDialog.dismiss();
            parentTask.activity.progressDialog = null;
        }
    }
}

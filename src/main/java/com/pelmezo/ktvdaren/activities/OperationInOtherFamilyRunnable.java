/*
 * Posted when FamilyOperationThread's membership check returns 2; shows the same
 * user-in-another-family toast as the 66084 join failure and clears any progress dialog.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class OperationInOtherFamilyRunnable implements Runnable {
    final FamilyOperationThread parentTask;

    OperationInOtherFamilyRunnable(FamilyOperationThread task) {
        parentTask = task;
    }

    @Override
    public void run() {
        ToastUtils.showShort(parentTask.activity, "操作失败，用户已加入其它家族");
        if (parentTask.activity.progressDialog != null) {
            parentTask.activity.progressDialog.dismiss();
            parentTask.activity.progressDialog = null;
        }
    }
}

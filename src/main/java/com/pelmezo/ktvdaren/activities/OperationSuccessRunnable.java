/*
 * Main-thread finish of a successful family operation. It redraws the notification list so the
 * updated join requests are shown, and its success toast includes familyName when that is set. It
 * then dismisses and clears the progress dialog.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class OperationSuccessRunnable implements Runnable {
    final FamilyOperationThread parentTask;

    OperationSuccessRunnable(FamilyOperationThread task) {
        parentTask = task;
    }

    @Override
    public void run() {
        parentTask.activity.adapter.notifyDataSetChanged();
        String promptMsg = "操作成功！";
        if (parentTask.familyName != null) {
            promptMsg = "操作成功，" + parentTask.familyName + " 已加入家族！";
        }
        ToastUtils.showShort(parentTask.activity, promptMsg);
        if (parentTask.activity.progressDialog != null) {
            parentTask.activity.progressDialog.dismiss();
            parentTask.activity.progressDialog = null;
        }
    }
}

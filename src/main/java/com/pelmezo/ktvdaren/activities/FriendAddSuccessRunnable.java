/*
 * Main-thread success handler for FriendAddThread. It redraws the list holding the invite just
 * marked handled, shows a success toast and clears the progress dialog. If the resident service is
 * bound, it also asks that service to refresh the friend list.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class FriendAddSuccessRunnable implements Runnable {
    final FriendAddThread parentTask;

    FriendAddSuccessRunnable(FriendAddThread task) {
        parentTask = task;
    }

    @Override
    public void run() {
        parentTask.activity.adapter.notifyDataSetChanged();
        ToastUtils.showShort(parentTask.activity, "添加好友成功");

        // This path needs a progress dialog to be showing, since there is no null check here as
        // there is on the failure path.
        parentTask.activity.progressDialog.dismiss();
        parentTask.activity.progressDialog = null;

        KtvDarenApplication app = (KtvDarenApplication) parentTask.activity.getApplication();
        KtvdarenResidentServer.ServiceBinder b = app.getResidentService();
        if (b != null) {
            b.requestFriendUpdate();
        }
    }
}

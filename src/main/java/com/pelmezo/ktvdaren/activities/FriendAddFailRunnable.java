/*
 * Main-thread failure handler for FriendAddThread: it dismisses the progress dialog first, then
 * picks a toast from the addAttention result code.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class FriendAddFailRunnable implements Runnable {
    final FriendAddThread parentTask;
    final int resultCode;

    FriendAddFailRunnable(FriendAddThread task, int result) {
        parentTask = task;
        resultCode = result;
    }

    @Override
    public void run() {
        if (parentTask.activity.progressDialog != null) {
            parentTask.activity.progressDialog.dismiss();
            parentTask.activity.progressDialog = null;
        }
        // -4 shows the blacklist message and -3 the privacy-setting message; any other code,
        // including 0, shows the generic retry message.
        switch (resultCode) {
            case -4:
                ToastUtils.showShort(parentTask.activity, "由于对方在您的黑名单中，暂时无法发送好友邀请");
                break;
            case -3:
                ToastUtils.showShort(parentTask.activity, "由于对方设置了隐私，暂时无法发送好友邀请");
                break;
            default:
                ToastUtils.showShort(parentTask.activity, "添加关注失败，请重试");
                break;
        }
    }
}

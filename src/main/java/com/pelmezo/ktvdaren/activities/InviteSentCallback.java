/*
 * Turns the dismissal code of the invite progress dialog into feedback. The positive code shows a
 * success toast and calls onInvitesSent with selectedUsers and the stored flag. Code 2 shows a
 * failure toast, and any other code is ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Dialog;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class InviteSentCallback implements CommonPopupWindow.OnDisposeListener {
	final boolean reloadOnSuccess;
	final IMFriendsSearchActivity activity;
	InviteSentCallback(IMFriendsSearchActivity activity, boolean waitForResult){
	   this.activity = activity;
	   // The constructor's waitForResult argument is stored as reloadOnSuccess.
	   // SendInvitesRunnable dismisses its dialog with these same two codes.
	   reloadOnSuccess = waitForResult;
	}
	@Override
	public void onDispose(int state) {
        switch (state) {
        case Dialog.BUTTON_POSITIVE:
            ToastUtils.showShort(activity, "发送邀请成功,对方同意后方可加入该家族");
            activity.onInvitesSent(activity.selectedUsers, reloadOnSuccess);
            break;
        // 发送邀请出错
        case 2:
            ToastUtils.showShort(activity, "发送邀请失败");
            break;
        default:
            break;
        }
    }
}

/*
 * Reacts to the friend-invite steps reported by a PopupMenuDialog. onInviteStart shows a loading
 * dialog kept in activity.chatEntityHolder, and each result or error callback dismisses and clears
 * it, then shows a toast. Success, the blacklist and privacy errors, and closing all dismiss the
 * popup and reset the search state. A failed send or any other error code leaves the popup open,
 * so the invite can be tried again.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.popup.PopupMenuDialog;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class InviteFriendCallback implements PopupMenuDialog.InviteListener {
	final PopupMenuDialog dialog;
	final IMFriendsSearchActivity activity;
	InviteFriendCallback(IMFriendsSearchActivity a, PopupMenuDialog d){
		activity = a;
		dialog = d;
	}
	@Override
	public void onInviteStart() {
		activity.chatEntityHolder = LoadingDialog.create(activity);
        activity.chatEntityHolder.setMessage("正在发送好友邀请...");
        activity.chatEntityHolder.show();
	}

	@Override
	public void onInviteSent(ChatUser holder, boolean result) {
		 // The null and isShowing checks mean dismiss is called only on a loading dialog that
		 // exists and is visible.
		 if (activity.chatEntityHolder != null && activity.chatEntityHolder.isShowing()) {
			 activity.chatEntityHolder.dismiss();
	        }
	        // The field is cleared in every case, so the next onInviteStart always creates a new
	        // dialog.
	        activity.chatEntityHolder = null;
	        if (result) {
	            ToastUtils.showShort(activity, "发送邀请成功，对方接受邀请后就可以聊天啦！");
	            dialog.dismiss();
	            activity.resetSearchState(null, false);
	        } else {
	            ToastUtils.showShort(activity, "发送邀请失败，请重试");
	        }
	}

	@Override
	public void onInviteError(int errorCode) {
		if (activity.chatEntityHolder != null && activity.chatEntityHolder.isShowing()) {
            activity.chatEntityHolder.dismiss();
        }
        activity.chatEntityHolder = null;
        switch (errorCode) {
        // 对方在黑名单中
        case -4:
            ToastUtils.showShort(activity, "由于对方在您的黑名单中，暂时无法发送好友邀请");
            dialog.dismiss();
            activity.resetSearchState(null, false);
            break;
        // 对方设置了隐私
        case -3:
            ToastUtils.showShort(activity, "由于对方设置了隐私，暂时无法发送好友邀请");
            dialog.dismiss();
            activity.resetSearchState(null, false);
            break;
        default:
            ToastUtils.showShort(activity, "添加关注失败，请重试");
            break;
        }
	}

	@Override
	public void onClose() {
		dialog.dismiss();
        activity.resetSearchState(null, false);
	}

}

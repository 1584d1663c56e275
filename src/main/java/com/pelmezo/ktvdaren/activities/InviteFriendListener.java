/*
 * Listener for the friend-invite flow of a popup menu dialog. onInviteStart shows a loading
 * dialog, and both onInviteSent and onInviteError close it, clear the field and show a toast. The
 * popup closes on a successful send, on the -3 and -4 errors and on onClose. After a failed send
 * or any other error code it stays open so the user can try again.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.popup.PopupMenuDialog;
import com.pelmezo.ktvdarenlib.model.ChatUser;

class InviteFriendListener implements PopupMenuDialog.InviteListener {
	final PlaySongAty activity;
	final PopupMenuDialog dialog;

	InviteFriendListener(final PlaySongAty activity,
			final PopupMenuDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onInviteStart() {
		this.activity.requestLoadingDialog = LoadingDialog
				.create(this.activity);
		this.activity.requestLoadingDialog
				.setMessage("正在发送好友邀请...");
		this.activity.requestLoadingDialog.show();
	}

	@Override
	public void onInviteSent(final ChatUser u, final boolean successful) {
		// The field is cleared even when no dialog is showing, so a later onInviteStart always
		// starts from a fresh dialog.
		if (this.activity.requestLoadingDialog != null
				&& this.activity.requestLoadingDialog.isShowing()) {
			this.activity.requestLoadingDialog.dismiss();
		}
		this.activity.requestLoadingDialog = null;
		if (successful) {
			this.activity.showToast("发送邀请成功，对方接受邀请后就可以聊天啦！");
			// The popup closes only on success; after a failure it stays open for a retry.
			this.dialog.dismiss();
		} else {
			this.activity.showToast("发送邀请失败，请重试");
		}
	}

	@Override
	public void onInviteError(final int state) {
		if (this.activity.requestLoadingDialog != null
				&& this.activity.requestLoadingDialog.isShowing()) {
			this.activity.requestLoadingDialog.dismiss();
		}
		this.activity.requestLoadingDialog = null;
		// Only -3 and -4 return after closing the popup; every other state leaves it open.
		switch (state) {
		case -3:
			this.activity.showToast("由于对方设置了隐私，暂时无法发送好友邀请");
			this.dialog.dismiss();
			return;
		case -4:
			this.activity.showToast("由于对方在您的黑名单中，暂时无法发送好友邀请");
			this.dialog.dismiss();
			return;
		default:
			this.activity.showToast("添加关注失败，请重试");
			break;
		}
	}

	@Override
	public void onClose() {
		this.dialog.dismiss();
	}
}

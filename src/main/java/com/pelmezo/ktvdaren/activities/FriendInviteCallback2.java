/*
 * Drives the UI around a friend invitation sent from a PopupMenuDialog. onInviteStart puts a
 * LoadingDialog into the activity's dialogHelper, and both onInviteSent and onInviteError take
 * that dialog down and null the field before showing a toast. The popup is closed on success and
 * on error codes -3 and -4. It stays open on a plain failure or any other error code, so the user
 * can try again.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.popup.PopupMenuDialog;
import com.pelmezo.ktvdarenlib.model.ChatUser;

class FriendInviteCallback2 implements PopupMenuDialog.InviteListener
{
    final NewKongJianTabAty activity;
    final PopupMenuDialog dialog;

    FriendInviteCallback2(NewKongJianTabAty aty, PopupMenuDialog popupDialog) {
        activity = aty;
        dialog = popupDialog;
    }

    @Override
    public void onInviteStart() {
        activity.dialogHelper = LoadingDialog.create(activity);
        activity.dialogHelper.setMessage("正在发送好友邀请...");
        activity.dialogHelper.show();
    }

    @Override
    public void onInviteSent(ChatUser user, boolean success) {
        // isShowing is checked so a dialog closed elsewhere is not dismissed twice; the field is
        // reset in every case.
        if (activity.dialogHelper != null && activity.dialogHelper.isShowing())
            activity.dialogHelper.dismiss();
        activity.dialogHelper = null;

        if (success) {
            activity.showToast("发送邀请成功，对方接受邀请后就可以聊天啦！");
            dialog.dismiss();
        } else {
            activity.showToast("发送邀请失败，请重试");
        }
    }
    @Override
    public void onInviteError(int errorCode) {
        if (activity.dialogHelper != null && activity.dialogHelper.isShowing())
            activity.dialogHelper.dismiss();
        activity.dialogHelper = null;

        switch (errorCode) {
            case -3:
                activity.showToast("由于对方设置了隐私，暂时无法发送好友邀请");
                dialog.dismiss();
                break;
            case -4:
                activity.showToast("由于对方在您的黑名单中，暂时无法发送好友邀请");
                dialog.dismiss();
                break;
            // Any other error code shows a generic toast and leaves the popup open.
            default:
                activity.showToast("添加关注失败，请重试");
                break;
        }
    }
    @Override
    public void onClose() {
        dialog.dismiss();
    }
}

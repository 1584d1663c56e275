/*
 * Drives a loading dialog around a friend invite sent from a PopupMenuDialog. onInviteStart stores
 * a new LoadingDialog in the activity's userHeadProfile field. Each ending callback closes and
 * clears that dialog before showing its toast.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.popup.PopupMenuDialog;
import com.pelmezo.ktvdarenlib.model.ChatUser;

class FriendInviteCallback implements PopupMenuDialog.InviteListener {
    final MyFavoratePlaySongActivity activity;

    final PopupMenuDialog dialog;

    FriendInviteCallback(MyFavoratePlaySongActivity myfavoratePlaySongActivity, PopupMenuDialog popup) {
        super();
        activity = myfavoratePlaySongActivity;
        dialog = popup;
    }

    @Override
    public void onInviteStart() {
        activity.userHeadProfile = LoadingDialog.create(activity);
        activity.userHeadProfile.setMessage("正在发送好友邀请...");
        activity.userHeadProfile.show();
    }

    @Override
    public void onInviteSent(ChatUser friend, boolean success) {
        // The dialog is dismissed only if it is still showing, and the field is cleared either way
        // so a stale reference is not kept.
        if (activity.userHeadProfile != null && activity.userHeadProfile.isShowing()) {
            activity.userHeadProfile.dismiss();
        }
        activity.userHeadProfile = null;
        if (success) {
            activity.showToast("发送邀请成功，对方接受邀请后就可以聊天啦！");
            dialog.dismiss();
            return;
        } else {
            activity.showToast("发送邀请失败，请重试");
            return;
        }
    }

    @Override
    public void onInviteError(int i) {
        if (activity.userHeadProfile != null && activity.userHeadProfile.isShowing()) {
            activity.userHeadProfile.dismiss();
        }
        activity.userHeadProfile = null;
        // Example: -3 shows its message, dismisses the popup and returns; -4 breaks to the shared
        // dismiss below; any other code returns early and leaves the popup open.
        switch (i) {
        default:
            activity.showToast("添加关注失败，请重试");
            return;

        case -3:
            activity.showToast("由于对方设置了隐私，暂时无法发送好友邀请");
            dialog.dismiss();
            return;

        case -4:
            activity.showToast("由于对方在您的黑名单中，暂时无法发送好友邀请");
            break;
        }
        dialog.dismiss();
    }

    @Override
    public void onClose() {
        dialog.dismiss();
    }
}

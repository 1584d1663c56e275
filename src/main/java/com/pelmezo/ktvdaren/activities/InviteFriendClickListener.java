/*
 * Builds a non-cancelable share dialog for inviting friends from the activity's shareEntity,
 * stores it in the activity's resultHandler and shows it.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.ShareDialog;

class InviteFriendClickListener implements View.OnClickListener {
    final WebviewInfoActivity activity;

    InviteFriendClickListener(WebviewInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resultHandler = new ShareDialog.ShareBuilder(activity, null)
                .setTitle("邀请好友").setShareContent(activity.shareEntity).setCancelable(false).build();
        activity.resultHandler.show();
    }
}

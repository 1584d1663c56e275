/*
 * On confirm, sends the activity's current mic-order type, speech interval and password to
 * updateRoomSetting, then cancels the exit dialog.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;

class ConfirmButtonListener implements View.OnClickListener {
    final LiveRoomManageAty activity;

    ConfirmButtonListener(LiveRoomManageAty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Skipped when room info never loaded, so only the dialog is cancelled.
        if(activity.roomEntity != null){
            activity.updateRoomSetting(activity.maixuType, activity.speechInterval, activity.roomPassword);
        }
        activity.exitDialog.cancel();
    }
}

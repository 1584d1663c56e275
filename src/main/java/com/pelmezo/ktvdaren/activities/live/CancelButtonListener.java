/*
 * Cancels the room-manage activity's exit dialog on click; Dialog.cancel() also fires that
 * dialog's cancel listener, if one is set.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;

class CancelButtonListener implements View.OnClickListener {
    final LiveRoomManageAty activity;

    CancelButtonListener(LiveRoomManageAty activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.exitDialog.cancel();
    }
}

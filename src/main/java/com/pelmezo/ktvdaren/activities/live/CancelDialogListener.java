/*
 * Whenever the dialog it is attached to is cancelled, leaves room management through the
 * activity's exitToRoom.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final LiveRoomManageAty activity;

    CancelDialogListener(LiveRoomManageAty activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        activity.exitToRoom();
    }
}

/*
 * Handles the buttons of the room exit dialog: every click closes the dialog and clears its
 * reference, and only the positive button leaves the room.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;

import com.pelmezo.ktvdaren.R;

class ConfirmDialogClickListener implements View.OnClickListener {
    final LiveRoomAty liveRoom;

    ConfirmDialogClickListener(LiveRoomAty liveRoomAty) {
        this.liveRoom = liveRoomAty;
    }

    @Override
    public void onClick(View v) {
        if (liveRoom.exitDialog != null)
            liveRoom.exitDialog.dismiss();
        liveRoom.exitDialog = null;

        switch (v.getId()) {
            case R.id.btn_positive:
                liveRoom.stopPublishWithReason(0);
                liveRoom.stopPlayback();

                // The null check starts the exit task only once, even if the positive button is
                // tapped again.
                if (liveRoom.exitTask == null) {
                    liveRoom.exitTask = liveRoom.new ExitRoomTask();
                    liveRoom.exitTask.start();
                }
                break;
            default:
                break;
        }
    }
}

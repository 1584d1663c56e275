/*
 * Handles the buttons of the mic-down dialog: any button closes the dialog and clears its
 * reference, and only the positive button stops publishing with reason 0.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;

import com.pelmezo.ktvdaren.R;

class GiftDialogClickListener implements View.OnClickListener {
    final LiveRoomAty liveRoom;

    GiftDialogClickListener(LiveRoomAty liveRoomAty) {
        this.liveRoom = liveRoomAty;
    }

    @Override
    public void onClick(View v) {
        liveRoom.micDownDialog.dismiss();
        liveRoom.micDownDialog = null;

        switch (v.getId()) {
            case R.id.btn_positive:
                liveRoom.stopPublishWithReason(0);
                break;
            default:
                break;
        }
    }
}

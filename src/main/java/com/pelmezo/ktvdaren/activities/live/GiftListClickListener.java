/*
 * Opens the gift quantity picker, first building it through showNumberPicker when it does not
 * exist yet.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;

class GiftListClickListener implements View.OnClickListener {
    final LiveRoomAty liveRoom;

    GiftListClickListener(LiveRoomAty liveRoomAty) {
        this.liveRoom = liveRoomAty;
    }

    @Override
    public void onClick(View view) {
        // Relies on showNumberPicker to assign presentNumberPicker before the show call below.
        if (liveRoom.presentNumberPicker == null)
            liveRoom.showNumberPicker();
        liveRoom.presentNumberPicker.show();
    }
}

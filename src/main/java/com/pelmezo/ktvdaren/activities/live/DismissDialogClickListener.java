/*
 * Closes the room's tune popup window on click and clears the room's reference to it; the window
 * must still be set when clicked.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    final LiveRoomAty liveRoom;

    DismissDialogClickListener(LiveRoomAty liveRoomAty) {
        liveRoom = liveRoomAty;
    }

    @Override
    public void onClick(View v) {
        liveRoom.tuneWindow.dismiss();
        liveRoom.tuneWindow = null;
    }
}

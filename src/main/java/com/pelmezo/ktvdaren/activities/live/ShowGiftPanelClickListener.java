/*
 * While the gift panel is showing, a click resets the present count to 0 and plays the panel's
 * hide animation.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;

class ShowGiftPanelClickListener implements View.OnClickListener {
    final LiveRoomAty liveRoom;

    ShowGiftPanelClickListener(LiveRoomAty liveRoomAty) {
        this.liveRoom = liveRoomAty;
    }

    @Override
    public void onClick(View view) {
        if (liveRoom.isPresentShowing()) {
            liveRoom.setPresentCount(0);
            liveRoom.presentContainerLayout.startAnimation(liveRoom.presentHideAnim);
        }
    }
}

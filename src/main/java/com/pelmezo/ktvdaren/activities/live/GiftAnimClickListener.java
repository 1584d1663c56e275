/*
 * Click handler that slides the gift panel away by starting its hide animation.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;

class GiftAnimClickListener implements View.OnClickListener {
    final LiveRoomAty liveRoom;

    GiftAnimClickListener(LiveRoomAty liveRoomAty) {
        this.liveRoom = liveRoomAty;
    }

    /**
     * The layout is checked for null as well as for the showing state, so a click before the panel
     * exists is ignored.
     */
    @Override
    public void onClick(View view) {
        //如果是隐藏状态就什么都不做
        if (liveRoom.presentContainerLayout == null || !liveRoom.isPresentShowing())
            return;

        liveRoom.presentContainerLayout.startAnimation(liveRoom.presentHideAnim);
    }
}

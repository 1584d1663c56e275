/*
 * Listens to page changes of the room's view pager and only writes debug log lines under the
 * room's log tag; no page event changes any state.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.support.v4.view.ViewPager;
import android.util.Log;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final LiveRoomAty liveRoom;

    PageChangeListener(LiveRoomAty liveRoomAty) {
        this.liveRoom = liveRoomAty;
    }

    @Override
    public void onPageSelected(int whichPage) {
        Log.d(liveRoom.logTag, "onPageSelected arg0 = " + whichPage);

        if (liveRoom.presentTipView != null) {
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d(liveRoom.logTag, "onPageScrolled arg0 = " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.d(liveRoom.logTag, "onPageScrollStateChanged arg0 = " + state);
    }
}

/*
 * Tells the gift grid which gift id is selected, reading selectedPosition from the activity and
 * resetting the chosen count to 1 on every query.
 */
package com.pelmezo.ktvdaren.activities.live;

import com.pelmezo.ktvdaren.adapter.PresentGridAdapter;

class LiveGiftIdSource implements PresentGridAdapter.SelectedIdProvider {
    final LiveRoomAty activity;

    LiveGiftIdSource(LiveRoomAty activity) {
        this.activity = activity;
    }


    // 通知父Activity当前选中的礼物是哪个
    @Override
    public int getSelectedId() {
        activity.setPresentCount(1); // 最近选择的礼物的个数，默认为1
        return activity.selectedPosition; // GridView中被点击的礼物ID
    }
}

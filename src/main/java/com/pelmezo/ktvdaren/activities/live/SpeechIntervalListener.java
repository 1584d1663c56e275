/*
 * Sets the room's speech interval from a popup menu choice and updates its label. Positions 0 to 3
 * map to 0, 5, 15 and 30; for example position 2 sets 15, and indexOfFrequency(15) picks the
 * label.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.widget.Button;

import com.pelmezo.ktvdaren.model.PopupMenuView;

/**
 * 房间发言间隔点击监听器
 */
class SpeechIntervalListener implements PopupMenuView.OnItemClickListener {
    final LiveRoomManageAty activity;

    SpeechIntervalListener(LiveRoomManageAty activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(Button view, int pos) {
        // Any other position leaves speechInterval unchanged, so the label is refreshed for the
        // old value.
        switch (pos) {
            case 0:
                activity.speechInterval = 0;
                break;
            case 1:
                activity.speechInterval = 5;
                break;
            case 2:
                activity.speechInterval = 15;
                break;
            case 3:
                activity.speechInterval = 30;
                break;
        }
        int fIndex = activity.indexOfFrequency(activity.speechInterval);
        activity.showFrequencyLabel(fIndex);
        // The popup is hidden only if the activity holds one.
        if (activity.popupWindow != null)
            activity.popupWindow.hide();
    }
}

/*
 * Picks how many of the selected gift to send when an item in the quantity list is tapped, storing
 * the item's code as the present count.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;
import android.widget.AdapterView;

import com.pelmezo.ktvdarenlib.model.CodeLabel;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class GiftItemClickListener implements AdapterView.OnItemClickListener {
    final LiveRoomAty liveRoom;

    GiftItemClickListener(LiveRoomAty liveRoomAty) {
        this.liveRoom = liveRoomAty;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no singer performing the panel is hidden and no count is stored.
        if (!liveRoom.hasSingerPerforming()) {
            ToastUtils.showShort(liveRoom.getBaseContext(), "当前没有人表演，不能赠送礼物哦");
            liveRoom.presentContainerLayout.startAnimation(liveRoom.presentHideAnim);
            return;
        }

        // Gift ids of 1000001 and above are treated the same as no selection.
        if (liveRoom.selectedGift == null || liveRoom.selectedGift.getId() >= 1000001) {
            ToastUtils.showShort(liveRoom.getBaseContext(), "您还未选择任何礼物");

            return;
        }

        // 设置送几个
        Object picked = liveRoom.presentItems.get(position);
        // presentItems must hold CodeLabel entries in list order; e.g. tapping an item whose code
        // is 10 sets a present count of 10.
        CodeLabel numberMean = (CodeLabel) picked;

        int count = numberMean.getCode();
        liveRoom.setPresentCount(count);
    }
}

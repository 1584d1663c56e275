/*
 * Checks and sends the selected gift on click: it needs a selected gift, a target user, a quantity
 * of at least 1 and enough K coins. When all hold, the gift goes to the target and the panel is
 * hidden if it is showing.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class SendGiftClickListener implements View.OnClickListener {
    final LiveRoomAty liveRoom;

    SendGiftClickListener(LiveRoomAty liveRoomAty) {
        this.liveRoom = liveRoomAty;
    }

    @Override
    public void onClick(View view) {
        // 判断对象，判断金额
        if (liveRoom.selectedGift == null) {
            ToastUtils.showShort(liveRoom.getBaseContext(), "没有选择任何礼物");
            return;
        }

        String numstr = liveRoom.presentNumInput.getText().toString();
        int num = 0, price = liveRoom.selectedGift.getPrice();
        // An empty field leaves num at 0, which the checks below reject.
        if (numstr != null && !numstr.equals(""))
            num = Integer.parseInt(numstr);

        // Checks run in order and only the first failing one shows a toast; e.g. price 50 times
        // quantity 3 costs 150, which is refused with a balance of 100.
        if (liveRoom.giftTargetUid == null)
            ToastUtils.showShort(liveRoom.getBaseContext(), "当前没有人唱歌，无法赠送");
        else if (num < 1)
            ToastUtils.showShort(liveRoom.getBaseContext(), "赠送数量不能为0");
        else if (num * price > LiveRoomAty.roomSessionCount)
            ToastUtils.showShort(liveRoom.getBaseContext(), "您当前的K币数不足以赠送此礼物");
        else if (num * price <= LiveRoomAty.roomSessionCount) {
            LiveRoomAty.sendGiftToTarget(liveRoom, liveRoom.giftTargetUid, num);

            if (liveRoom.isPresentShowing())
                liveRoom.presentContainerLayout.startAnimation(liveRoom.presentHideAnim);
        }
    }
}

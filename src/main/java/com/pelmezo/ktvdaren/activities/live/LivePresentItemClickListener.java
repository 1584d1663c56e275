/*
 * Handles a tap on a gift in one page of the gift pager, whose pages hold 6 gifts each. Gifts can
 * only go to the current singer and never to the user themself. The listener stores the target and
 * the chosen gift on the activity. Gifts with ids above 1000000 upload a countdown at once, while
 * the others reset the count to 1 and refresh the pager.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;
import android.widget.AdapterView;

import com.pelmezo.ktvdaren.model.live.LivePresentItemView;
import com.pelmezo.ktvdarenlib.model.live.RoomSessionInfo;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class LivePresentItemClickListener implements AdapterView.OnItemClickListener {
    final LiveRoomAty activity;
    final int position;

    LivePresentItemClickListener(LiveRoomAty activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int innerItemPosition, long id) {
        if (!activity.hasSingerPerforming()) { //没有人表演，不能送礼物
            activity.presentContainerLayout.startAnimation(activity.presentHideAnim);
            ToastUtils.showShort(activity, "当前没有人表演，不能赠送礼物哦");
            return;
        }
        //只能指定当前歌手收到礼物
        RoomSessionInfo session = activity.micFragment.getCurrentSinger();
        // The singer's id is compared with the current user's encrypted id.
        if (session.getUserId().equals(activity.accountUser.getEncryptuserid())) {//当前角色是自己，不能送礼物给自己
            ToastUtils.showShort(activity, "不能给自己赠送礼物哦");
            return;
        }
        activity.giftTargetNick = session.getUserNick();
        activity.giftTargetUid = session.getUserId();
        activity.giftSongId = session.getSessionId();
        // position is this page's index; for example page 2, cell 3 gives 2 * 6 + 3 = 15.
        int adapterItemPosition = position * 6 + innerItemPosition;
        activity.selectedGift = activity.presentGoods.get(adapterItemPosition);
        activity.selectedPosition = activity.selectedGift.getId();
        // The local flower (1000001) takes this branch. The upload runs only while the tapped view
        // is not already counting down, so repeated taps during a countdown send nothing, and the
        // panel hides either way.
        if (activity.selectedPosition > 1000000) {
            LivePresentItemView gift = (LivePresentItemView) view;
            if (!gift.isCounting()) {
                activity.uploadGiftCountdown(activity.giftTargetUid, activity.giftSongId);
                gift.startCountdown();
            }
            activity.presentContainerLayout.startAnimation(activity.presentHideAnim);
        } else {
            activity.setPresentCount(1);
            activity.presentPagerAdapter.notifyDataSetChanged();
        }

    }
}

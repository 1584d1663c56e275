/*
 * Handles the server reply to a gift send request. Result code 5 counts as success: the gift is
 * sent in the room, its cost is taken from the shared K-coin balance, and the gift list is
 * refreshed. Codes 0 to 4 and 6 show the server's message, and any other code shows the number
 * itself. After any handled reply the selected gift and count are reset.
 */
package com.pelmezo.ktvdaren.activities.live;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class GiftSendCallback extends ApiRequest2<REntity<String>> {
    final LiveRoomAty liveRoom;
    final int count;

    GiftSendCallback(LiveRoomAty liveRoomAty, RequestSpec requestSpec, int count) {
        super(requestSpec);
        this.liveRoom = liveRoomAty;
        this.count = count;
    }

    @Override
    public void handleSuccess(REntity<String> response) {
        // Without a selected gift or a logged-in user the reply is dropped and the selection is
        // left as it is.
        if (liveRoom.selectedGift == null || liveRoom.loginUser == null)
            return;

        int result = response.getResult();

        switch (response.getResult()) {
            case 0:
                LiveRoomAty.showToast(liveRoom, response.getMsg());
                break;
            case 1:
                LiveRoomAty.showToast(liveRoom, response.getMsg());
                break;
            case 2:
                LiveRoomAty.showToast(liveRoom, response.getMsg());
                break;
            case 3:
                LiveRoomAty.showToast(liveRoom, response.getMsg());
                break;
            case 4:
                LiveRoomAty.showToast(liveRoom, response.getMsg());
                break;
            case 5: // 成功
                liveRoom.sendPresent(count);
                // Cost is price times count, e.g. a price of 20 sent 3 times takes 60 from
                // roomSessionCount.
                int expense = liveRoom.selectedGift.getPrice() * count;
                LiveRoomAty.roomSessionCount -= expense;

                LiveRoomAty.sendGiftAndRefresh(liveRoom, liveRoom.selectedGift, count);
                LiveRoomAty.showToast(liveRoom, "赠送成功");
                break;
            case 6:
                LiveRoomAty.showToast(liveRoom, response.getMsg());
                break;
            default:
                LiveRoomAty.showToast(liveRoom, "返回值" + result + "意义不明");
                break;
        }

        liveRoom.selectedGift = null;
        liveRoom.setPresentCount(0);
    }

    @Override
    public void handleError(VolleyError volleyError, boolean callHandleLoginOnAuthError) {
        // A network error only shows the failure toast and keeps the current selection.
        LiveRoomAty.showToast(liveRoom, "赠送失败");
    }
}

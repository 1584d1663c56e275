/*
 * Runs a gift payment off the UI thread: the first URL argument is decoded to a number in the
 * background, and on the UI thread that number decides between applying the payment and a failure
 * toast.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class GiftPayTask extends AsyncTask<String, Void, Integer> {
    final LiveRoomAty liveRoom;
    /**
     * Number of gifts paid for, passed on to applyGiftPaid together with the decoded value.
     */
    final int giftCount;

    GiftPayTask(LiveRoomAty liveRoomAty, int giftCount) {
        this.liveRoom = liveRoomAty;
        this.giftCount = giftCount;
    }

    @Override
    protected Integer doInBackground(String... payUrls) {
        return payGift(payUrls);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onGiftPaid(result);
    }

    protected Integer payGift(String... payUrls) {
        return UserService.decryptValue(payUrls[0]);
    }

    /**
     * Only a positive value counts as paid; null, 0 or a negative value all show the failure
     * toast.
     */
    protected void onGiftPaid(Integer result) {
        if (result == null)
            ToastUtils.showShort(liveRoom.getBaseContext(), "赠送失败");
        else if (result > 0)
            LiveRoomAty.applyGiftPaid(liveRoom, result, giftCount);
        else
            ToastUtils.showShort(liveRoom.getBaseContext(), "赠送失败");
    }
}

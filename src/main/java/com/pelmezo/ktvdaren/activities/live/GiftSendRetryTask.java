/*
 * Posts the gift-send parameters for the chosen gift in the background, retrying while no response
 * comes back, and hands the final response, possibly null, to parseResultCode.
 */
package com.pelmezo.ktvdaren.activities.live;

import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.network.HttpHelper;

class GiftSendRetryTask extends CompatAsyncTask {
    final LiveRoomAty liveRoom;
    final int giftIndex;
    final String[][] params;

    GiftSendRetryTask(LiveRoomAty liveRoomAty, int giftIndex) {
        this.liveRoom = liveRoomAty;
        this.giftIndex = giftIndex;
        this.params = liveRoomAty.buildFlowerCountParams(giftIndex); // while the gift is still selected
    }

    @Override
    protected Object doInBackground(Object... unused) {
        String url = "http://service.example/insertsendgift";

        // The pre-decrement takes t to 2 and then 1, so the loop body runs at most twice before t
        // reaches 0.
        int t = 3;

        byte[] result = HttpHelper.post(url, params);
        // up to two retries, three seconds apart
        while (--t > 0 && result == null) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // An interrupted sleep is only printed; the next post still runs.
                e.printStackTrace();
            }
            result = HttpHelper.post(url, params);
        }

        LiveRoomAty.parseResultCode(liveRoom, result);

        return null;
    }
}

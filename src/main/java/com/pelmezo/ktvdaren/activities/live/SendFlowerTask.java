/*
 * Sends a signed flower request in the background and reports the outcome on the UI thread. Code 0
 * in the XML reply shows a success toast and sends the selected gift once in the room; anything
 * else shows a failure toast.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.os.AsyncTask;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.network.RequestSigner;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class SendFlowerTask extends AsyncTask<String[][], Void, Integer> {
    final LiveRoomAty liveRoom;

    SendFlowerTask(LiveRoomAty liveRoomAty) {
        this.liveRoom = liveRoomAty;
    }

    @Override
    protected Integer doInBackground(String[][]... paramsList) {
        return sendFlower(paramsList);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onFlowerSent(result);
    }

    protected Integer sendFlower(String[][]... paramsList) {
        String[][] params = paramsList[0];

        byte[] response = RequestSigner.sendSignedRequest(KtvDarenApplication.application, "http://service.example/RoomService.aspx", "insertsendflower", params);
        if (response != null) {
            ResultStrHandler handler = new XmlParser<ResultStrHandler>().parse(new ResultStrHandler(), response);
            CodeName result = handler.getResult();

            // A reply without a parsed result yields null, which onFlowerSent treats as failure.
            return result == null ? null : result.getCode();
        }

        // No response at all returns 1, which is also treated as failure.
        return 1;
    }

    protected void onFlowerSent(Integer result) {
        if (result != null && result == 0) {
            ToastUtils.showShort(liveRoom.getBaseContext(), "赠送鲜花成功");

            if (liveRoom.selectedGift != null)
                LiveRoomAty.sendGiftAndRefresh(liveRoom, liveRoom.selectedGift, 1);
        } else {
            ToastUtils.showShort(liveRoom.getBaseContext(), "赠送鲜花失败");
        }

        // The selected gift is cleared after success and failure alike.
        liveRoom.selectedGift = null;
    }
}

/*
 * Handles the response to GiftPopup's send request. Result 5 shows the server message, runs the
 * daily task check, reports the gift over IM through ReportGiftTask and closes the popup. Any
 * other result only shows the server message.
 */
package com.pelmezo.ktvdaren.popup;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.util.NetworkErrorHandler;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.AppLog;

class GiftSendCallback extends ApiRequest2<REntity<String>> {
    final GiftPopup popup;
    final int amount;

    GiftSendCallback(GiftPopup giftPopup, RequestSpec requestSpec, int amount) {
        super(requestSpec);
        popup = giftPopup;
        this.amount = amount;
    }

    @Override
    public void handleSuccess(REntity<String> response)
    {
        switch(response.getResult())
        {
        default:
            popup.showToast(response.getMsg());
            break;

        // Only result 5 triggers these follow-ups; ReportGiftTask runs through executeParallel,
        // off the main thread.
        case 5:
            popup.showToast(response.getMsg());
            NetworkErrorHandler.getInstance().checkDailyTask(popup.context, 5);
            new ReportGiftTask(this, response).executeParallel();
            popup.dismiss();
            break;
        }
    }

    @Override
    public void handleError(VolleyError error, boolean flag)
    {
        popup.showToast("赠送礼物失败");
        // error may be null, in which case an empty message is logged.
        AppLog.debug("gift", (new StringBuilder()).append("volley err: ").append(error == null ? "" : error.getMessage()).toString());
    }
}
